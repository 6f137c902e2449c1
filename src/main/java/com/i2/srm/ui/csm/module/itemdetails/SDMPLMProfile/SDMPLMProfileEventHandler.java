/*
 * Serves one UI component that shows and edits the link between an item and its PLM record (class
 * SDM_ITEM_TO_PLM_ITEM) and the projects attached to that link (class PLM_LINK_TO_PLM_PROJECT).
 * handleEvent maps each event name to one method. The load-style methods query the link class,
 * build an SDMPLMProfileModel, store it under the state and component name, and fill its project
 * lists. The attach, detach, link and value-list events read that stored model back through
 * getModel, so a load event must run first in the same state or session. Attach and detach switch
 * the saved connection to manual commit, commit or roll back the whole batch, then return it to
 * auto commit.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import com.ds.SDMWebServicesImpl.SDMCSM.admin.project.PLMProjectException;
import com.ds.SDMWebServicesImpl.SDMCSM.admin.project.PLMProjectUtil;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDCommitModeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDVVQueryTypeENC;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.itemdetails.SDMItem;
import com.i2.srm.ui.csm.module.itemdetails.SDMItemDetailsHeader.SDMItemDetailsHeaderModel;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.srm.ui.csm.module.util.CESWebservicesImplPropertyManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class SDMPLMProfileEventHandler extends ExcaliburEventHandler
{


	public SDMPLMProfileEventHandler(ExcaliburComponent _component) {
		super(_component);
	}

	/**
	 * Event names match case-insensitively, and an unrecognised event returns a null model. Any
	 * exception from a handler, including a NullPointerException from a null event name, is
	 * printed and rethrown wrapped in an ExcaliburException whose message is prefixed with
	 * "eXcalibur: ".
	 */
	public ExcaliburComponentModel handleEvent(String _event, String _state, PageRequest _req)
	throws ExcaliburException
	{
	  	SDMPLMProfileModel _model = null;
		if (DiscoveryConstants.DEBUG)
		{
		    CommonFunc.debug("Inside SDMPLMProfileEventHandler.handleEvent "+"curStateId="+ _state+ " event="+ _event);
		}
		try {
			if (_event.equalsIgnoreCase("load")){
				_model = (SDMPLMProfileModel) doInitModel(_state , _req);		
			} else if (_event.equalsIgnoreCase("editload")){
				_model = (SDMPLMProfileModel) doEditInitModel(_state , _req);		
			} else if (_event.equalsIgnoreCase("PlmProfileInfo")){
				_model = (SDMPLMProfileModel) doInitializeModel(_state , _req);		
			} else if (_event.equalsIgnoreCase("attachPrjLoad")){
				_model = (SDMPLMProfileModel) doAttachPrjLoad(_state , _req);		
			} else if (_event.equalsIgnoreCase("attachPrj")){
				_model = (SDMPLMProfileModel) doAttachPrj(_state , _req);		
			} else if (_event.equalsIgnoreCase("detachPrj")){
				_model = (SDMPLMProfileModel) doDetachPrj(_state , _req);		
			} else if (_event.equalsIgnoreCase("loadPLMAtrrs")){
				_model = (SDMPLMProfileModel) doloadPLMAtrrs(_state , _req);		
			} else if (_event.equalsIgnoreCase("linktoPLMItem")){
				_model = (SDMPLMProfileModel) dolinktoPLMItem(_state , _req);		
			} else if(_event.equalsIgnoreCase("getApprovStatusVV")){
				_model = (SDMPLMProfileModel) getVV(_state,_req);
			} 
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}

		return _model;
	}
	/**
	 * Takes the item from the header component's model stored under the same state, so that model
	 * must already exist. It then queries the link rows whose SDM_ITEM_PTR is the item's internal
	 * part object ID, using a configurable form.
	 */
	public ExcaliburComponentModel doInitModel(String _state, PageRequest _req) throws Exception
	{
		XDConnection conn = UIHelper.getSavedXDConnection(_req);
		ExcaliburComponentModel model = null;
		SDMItem sdmItem = null;
		String itemType = null;
		String intPartID = null;

		ExcaliburComponentModel headerModel = ExcaliburUtil.getModel(_state, "SDMItemDetailsHeaderComponent", _req);
		sdmItem = ((SDMItemDetailsHeaderModel)headerModel).getsdmitem();
		Output.write("inside doInitModel:SDMPLMProfileEventHandler sdmItem:"+sdmItem);
		itemType = sdmItem.getitemType();
		Output.write("inside doInitModel:SDMPLMProfileEventHandler itemType:"+itemType);
		
		// Only items of type "II" have a part ID to look up. A null item type throws here, and
		// handleEvent wraps that exception.
		if (itemType.equalsIgnoreCase("II")){
			intPartID = sdmItem.getintPartObjID();
		}
		
		// Items of other types, and II items without a part ID, fall through to this value, so the
		// query below still runs with a filter set.
		if(intPartID==null)
			intPartID ="00123"; //no matching record.
		Output.write("inside doInitModel:SDMPLMProfileEventHandler objId:"+intPartID);
		XDClass c = conn.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM");
		XDForm frm = null;

		//************for custom forms
      			
				String CUSTOMFORM=CESWebservicesImplPropertyManager.getString ("CUSTOM_PLM_PROFILE_TAB_FORM") ;
				Output.write("custom form is the following..... "+CUSTOMFORM);
	      		
				if (CUSTOMFORM !=null && !CUSTOMFORM.equals(""))
				{
					
	      			frm = c.getXDFormByName(CUSTOMFORM);
	      			
				}	  
				else
				{
					
	      			frm = c.getDefaultXDForm();
	      		
				}//end of else
				
      			Output.write("defaultfrm form is the following..... "+frm);
		// A configured form name that the class does not define gives null, so the default form is
		// used in that case too.
		if (frm == null)
			frm = c.getDefaultXDForm();

		// '...Get the XDFormProperty reference by the DB name.
        XDFormProperty p = frm.getXDFormPropertyByDBName("SDM_ITEM_PTR");
        Output.write("inside doInitModel:prop name: "+(p != null ? p.getDBName() : null));
        if (p != null)
        {
            p.setStringValue(intPartID);
        }
        

		XDItemSet set = frm.getXDItemSet();
		// The batch size is set before executeQuery so that the query fetches rows in batches of
		// this size.
		set.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		set.executeQuery();
		Output.write("inside doInitModel:SDMPLMProfileEventHandler getNumberOfRows:"+set.getNumberOfRows());
		// The page and invokerPage request parameters are passed into the model as they arrive,
		// and either may be null.
		String invokerPage = ExcaliburUtil.getParameter(_req, _handler, "invokerPage");
		String page = ExcaliburUtil.getParameter(_req, _handler, "page");
		model = new SDMPLMProfileModel(conn, set, _state, page, invokerPage);
		model.setState(_state);
		// The model is stored under this state and component name. getModel reads it back for the
		// attach, detach, link and value-list events.
		ExcaliburUtil.setModel(_state, _handler.getComponentName(), _req, model);
		
		// Without a PLM link row (not an II item, or not linked) there are no projects to read.
		if (set.getNumberOfRows() > 0)
			getProjects(set.getXDItem(0).getObjectID(), conn,(SDMPLMProfileModel)model);
		
		return model;

	}
	
	/**
	 * Finds link rows by CDM_ITEM_ID, and by CDM_ITEM_TYPE and CDM_REVISION when they are given,
	 * then loads the projects of the first row's domain. With no ItemID parameter it returns null,
	 * and handleEvent passes that null on.
	 */
	public ExcaliburComponentModel doloadPLMAtrrs(String _state, PageRequest _req) throws Exception
	{
		XDConnection conn = UIHelper.getSavedXDConnection(_req);
		ExcaliburComponentModel model = null;
		XDForm frm = null;

		// Type and revision are trimmed, and a value that is empty after trimming counts as
		// absent. For example, " A1 " becomes "A1", and "   " becomes null, so no type filter is
		// applied.
		String ItemType = ExcaliburUtil.getParameter(_req, _handler,"ItemType");
        if (ItemType != null) {
                ItemType = ItemType.trim();
                if (ItemType.length() == 0) {
                        ItemType = null;
                } else {
                        System.out.println("ItemType = *" + ItemType + "*, NOT NULL, length = " + ItemType.length());
                }
        }

        String Rev = ExcaliburUtil.getParameter(_req, _handler,"Rev");
        if (Rev != null) {
                Rev = Rev.trim();
                if (Rev.length() == 0) {
                        Rev = null;
                } else {
                        System.out.println("Rev = *" + Rev + "*, NOT NULL, length = " + Rev.length());
                }
        }

        String intPartID = ExcaliburUtil.getParameter(_req, _handler,"ItemID");
		try
		{
			if (intPartID == null)
				return null;

			XDClass c = conn.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM");
			frm = c.getDefaultXDForm();
			Output.write("detailfrm "+ frm);
			// Filters are matched by scanning every property in the expanded list and comparing DB
			// names. A filter name the form lacks is skipped without error.
			XDFormProperty[] arp= frm.getExpandedXDFormProperties( true );
			
		    for (int i=0; i<arp.length; i++)
	        {
	        
	            // intPartID cannot be null here, because the check above has already returned in
	            // that case.
	            if( arp[i].getDBName().equals( "CDM_ITEM_ID" )){
	            	
	            	arp[i].setStringValue( intPartID );
	              
	          }
	           if( arp[i].getDBName().equals( "CDM_ITEM_TYPE" )&& ItemType != null){
	            	
	            	arp[i].setStringValue( ItemType );
	              
	          }
	          if( arp[i].getDBName().equals( "CDM_REVISION")&& Rev != null){
	            	
	            	arp[i].setStringValue( Rev );
	              
	          }
	           
	           

	        }	
			XDItemSet set = frm.getXDItemSet();
			set.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
			set.executeQuery();
			Output.write("inside SDMPLMProfileEventHandler getNumberOfRows:"+set.getNumberOfRows());
			String invokerPage = ExcaliburUtil.getParameter(_req, _handler, "invokerPage");
			String page = ExcaliburUtil.getParameter(_req, _handler, "page");
			model = new SDMPLMProfileModel(conn, set, _state, page, invokerPage);
			model.setState(_state);
			ExcaliburUtil.setModel(_state, _handler.getComponentName(), _req, model);
			
			// That method catches and prints its own exceptions. A failure there leaves the model
			// without a project list, and the model is still returned.
			getProjectsDescribedByDomain( set, frm , conn,(SDMPLMProfileModel)model,_req);
			return model;
		} catch (Exception e) 
		{
			// The exception is printed here and rethrown, and handleEvent prints and wraps it
			// again.
			e.printStackTrace();
			throw e;
		}
	}//end of doloadPLMAtrrs()
    
	/**
	 * Like doInitModel, this reads the item from the header model, but it uses the DETAIL edit
	 * form and ignores any custom form. It has no fallback part ID, and it loads projects by the
	 * link row's project domain rather than by attached link rows.
	 */
	public ExcaliburComponentModel doEditInitModel(String _state, PageRequest _req) throws Exception
	{
		XDConnection conn = UIHelper.getSavedXDConnection(_req);
		ExcaliburComponentModel model = null;
		 SDMItem sdmItem = null;
		String itemType = null;
		String intPartID = null;

		ExcaliburComponentModel headerModel = ExcaliburUtil.getModel(_state, "SDMItemDetailsHeaderComponent", _req);
		sdmItem = ((SDMItemDetailsHeaderModel)headerModel).getsdmitem();
		Output.write("inside SDMPLMProfileEventHandler sdmItem:"+sdmItem);
		itemType = sdmItem.getitemType();
		Output.write("inside SDMPLMProfileEventHandler itemType:"+itemType);
		
		// For any type other than "II", intPartID stays null and that null is used as the filter
		// value.
		if (itemType.equalsIgnoreCase("II")){
			intPartID = sdmItem.getintPartObjID();
		}
		Output.write("inside SDMPLMProfileEventHandler objId:"+intPartID);
		XDClass c = conn.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM");
		XDForm frm = null;
		frm = c.getEditXDFormByName("DETAIL");
	    XDFormProperty p = frm.getXDFormPropertyByDBName("SDM_ITEM_PTR");
        Output.write("inside prop name: "+p.getDBName());
        if (p != null)
        {
            p.setStringValue(intPartID);
        }
		
        
		XDItemSet set = frm.getXDItemSet();
		set.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		set.executeQuery();
		Output.write("inside SDMPLMProfileEventHandler getNumberOfRows:"+set.getNumberOfRows());
		String invokerPage = ExcaliburUtil.getParameter(_req, _handler, "invokerPage");
		String page = ExcaliburUtil.getParameter(_req, _handler, "page");
		model = new SDMPLMProfileModel(conn, set, _state, page, invokerPage);
		model.setState(_state);
		ExcaliburUtil.setModel(_state, _handler.getComponentName(), _req, model);
		
		getProjectsDescribedByDomain( set, frm , conn,(SDMPLMProfileModel)model,_req);
		
		return model;

	}
	
	
	/**
	 * Returns false for every input.
	 */
	public boolean handlRedirectEvents(String redirectPageEvent,String state,PageRequest req) throws Exception
	{
		return false;
	}
	
	/**
	 * Builds the list the user may attach: every project known to PLMProjectUtil, minus the
	 * projects already on the stored model. getProjects, called from doInitModel, fills the
	 * model's project list.
	 */
	public ExcaliburComponentModel doAttachPrjLoad(String _state, PageRequest _req) throws Exception
	{
		XDConnection conn = UIHelper.getSavedXDConnection(_req);
	 	PLMProjectUtil projUtil=new PLMProjectUtil();		
	 	String[] availProjs = projUtil.getAllProjects(conn); //this will get all projects available
		
	 	for (int i=0; i<availProjs.length;i++)
		 		System.out.print(availProjs[i]+",");
	 	
		SDMPLMProfileModel model = getModel(_state,_req);
		String[] attachedProjs= model.getPLMProjects(); //get attached projects
		String[] projs=null;
		// When nothing is attached yet, every available project is offered.
		if(attachedProjs==null || attachedProjs.length==0)
		{projs= availProjs;}
		else
		{
			//from availProjs remove the attached projs.
			 projs=removeAttached(availProjs, attachedProjs);
		}
		 model.setAddProjects(projs);
		return model;
	}
	
	
		/**
		 * Each available name is marked "1", then every attached name is overwritten with "0", and
		 * the available names still marked "1" are kept in their original order. For example,
		 * avail [A,B,C] and attached [B,D] give A=1, B=0, C=1, D=0, so the result is [A,C]. Keys
		 * are compared exactly. An attached name that is not available adds an unused entry, and a
		 * duplicated available name is kept or dropped once for each time it appears.
		 */
		String[] removeAttached(String[] avail,String[] attached)
		{
			Vector unattached=new Vector();
			Hashtable projHash=new Hashtable();
			String yes="1";
			String no="0";
			for (int i=0;i<avail.length;i++)
				projHash.put(avail[i],yes);
			
			for (int i=0;i<attached.length;i++)
				projHash.put(attached[i],no);
			
			
			for (int i=0;i<avail.length;i++)
			{
				if(((String) projHash.get(avail[i])).equalsIgnoreCase(yes))
				{
					unattached.addElement(avail[i]);
				}
			}
		
			return (String[]) unattached.toArray(new String[unattached.size()]);
		}
	
		/**
		 * Inserts one PLM_LINK_TO_PLM_PROJECT row for each selected entry, linking the OBJ_ID link
		 * pointer to the project's object ID with the chosen approval status. The inserts and any
		 * deletes of old projects run in one manual transaction.
		 */
		public ExcaliburComponentModel doAttachPrj(String _state, PageRequest _req) throws Exception
		{
			XDConnection conn = UIHelper.getSavedXDConnection(_req);
			SDMPLMProfileModel model = getModel(_state,_req);
	
			String[] selectedProjs=ExcaliburUtil.getParameterValues(_req, _handler, "ATTACH_SELECTED_PROJS");
			String pLMlinkPtr  = ExcaliburUtil.getParameter(_req,_handler, "OBJ_ID");
			XDClass c = conn.getXDClassByDBName("PLM_LINK_TO_PLM_PROJECT");
			XDForm frm = null;
		   
			        frm = c.getDefaultXDForm();
		        
		    
		    XDItemSet set = frm.getXDItemSet();
		    Hashtable objidhash=model.getAllProjAndObjId();
		    conn.setCommitMode(XDCommitModeENC.MANUAL);
		    boolean deleted=true;
		    try {
		    for (int i=0; i<selectedProjs.length; i++)
			{
			    String pobjid=null;
			    // each entry is "<project name>@<approval status>"
			    String temp=selectedProjs[i]; 
			    // The name ends at the first '@'. For example, "ProjX@Approved" gives an=4,
			    // projname "ProjX" and status "Approved". An entry without '@' gives an=-1, so
			    // substring(0,-1) throws, and the catch below rolls back.
			    int an= temp.indexOf('@');
			    String status=temp.substring(an+1);
			    String projname=temp.substring(0,an);
			    // ALL is no project: it deletes the attached ones, in this same transaction.
			    if(projname.equalsIgnoreCase("ALL"))
			    {
			    	// If a delete fails, deleted becomes false, and that later blocks the commit
			    	// even though the inserts still run.
			    	deleted=deleteOldProj(conn,pLMlinkPtr);
			    	continue;
			    }
			    // The object ID comes from the name-to-ID map that getProjects stored. A name
			    // missing from that map gives null as the project pointer.
			    pobjid=(String)objidhash.get(projname);
				// Each row is inserted at the start of the same item set, and one executeEdit
				// after the loop writes them all together.
				int nRow = set.insertRowAtBeginning();
			    XDItem item = set.getXDItem(nRow);
			    item.setEditOperation(XDEditOperationENC.INSERT);
	
	            XDFormProperty p = frm.getXDFormPropertyByDBName("SDM_APPROVAL_STATUS");
	            if (p != null)
	            {
	                item.setStringValue(p, status);
	            }
			    
	            p= frm.getXDFormPropertyByDBName("PLM_LINK_PTR");
	            if (p != null)
	            {
	                item.setStringValue(p, pLMlinkPtr);
	            }
	            
	            p= frm.getXDFormPropertyByDBName("PLM_PROJECT_PTR");
	            if (p != null)
	            {
	                item.setStringValue(p, pobjid);
	            }
			}
		    // The && short-circuits, so when any delete has failed, executeEdit is not called and
		    // the transaction is rolled back.
		    boolean attached=deleted && set.executeEdit();
	        Output.write("doAttachPrj:attached"+attached);
	        
	        if (attached) {
	            conn.commit();
	        } else {
	            conn.rollback();
	            
	        }
		    } catch (Exception e) {
		        // On any exception, the work is rolled back and auto commit is restored before the
		        // exception goes on to handleEvent.
		        conn.rollback();
		        conn.setCommitMode(XDCommitModeENC.AUTO);
		        throw e;
		    }
            // This restores auto commit after a normal commit or rollback, so later events on the
            // saved connection commit each change on their own.
            conn.setCommitMode(XDCommitModeENC.AUTO);
			return model;
		}
	
		/** Deletes the link's projects; the caller commits or rolls back. True when every delete succeeded. */
		private boolean deleteOldProj(XDConnection conn, String pLMlinkPtr) throws Exception
		{
			 XDClass c = conn.getXDClassByDBName("PLM_LINK_TO_PLM_PROJECT");
			 XDForm frm = c.getDefaultXDForm();
			 XDItemSet set = frm.getXDItemSet();
			 // The caller has already switched to manual commit, so the deletes stay in its
			 // transaction.
			 conn.setCommitMode(XDCommitModeENC.MANUAL);
			 set.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
			 XDFormProperty p= frm.getXDFormPropertyByDBName("PLM_LINK_PTR");
			 if (p != null)
		        {
		            p.setStringValue(pLMlinkPtr);
		        }
			 boolean del=true;
				int total=set.executeQuery();
				// executeQuery's row count bounds the loop. Each row is deleted on its own, and
				// the loop keeps going after a failure so every row is attempted.
				for(int i=0;i<total;i++)
				{
					XDItem itm=set.getXDItem(i);
					itm.setEditOperation(XDEditOperationENC.DELETE);
					if (!itm.executeEdit())
						del=false;
				}
				return del;
			
		}

		/**
		 * For each selected project name, this finds the row linking the OBJ_ID link pointer to
		 * that project and deletes it. All the deletes commit together only if every one succeeds.
		 * Otherwise all are rolled back.
		 */
		public ExcaliburComponentModel doDetachPrj(String _state, PageRequest _req) throws Exception
		{
			XDConnection conn = UIHelper.getSavedXDConnection(_req);
			SDMPLMProfileModel model = getModel(_state,_req);
	
			String[] selectedProjs=ExcaliburUtil.getParameterValues(_req, _handler, "DETACH_SELECTED_PROJS");
			String pLMlinkPtr  = ExcaliburUtil.getParameter(_req,_handler, "OBJ_ID");
			XDClass c = conn.getXDClassByDBName("PLM_LINK_TO_PLM_PROJECT");
			XDForm frm = null;
			
	        frm = c.getDefaultXDForm();
	    XDItemSet set = frm.getXDItemSet();
	    set.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		    Hashtable objidhash=model.getAllProjAndObjId();
		    conn.setCommitMode(XDCommitModeENC.MANUAL);

				
			XDFormProperty p= frm.getXDFormPropertyByDBName("PLM_LINK_PTR");
	    	
			XDFormProperty projectPtrProp= frm.getXDFormPropertyByDBName("PLM_PROJECT_PTR");
		boolean del=true;
	    for (int i=0; i<selectedProjs.length; i++)
		{	
			String pobjid=null;
			
			// A name missing from the model's name-to-ID map gives a null project filter.
			pobjid=(String)objidhash.get(selectedProjs[i]);
			 // Both filters are set again on the same form in each iteration, so each query
			 // matches only the current project.
			 if (p != null)
		        {
		            p.setStringValue(pLMlinkPtr);
		        }			 
			 
		        if (projectPtrProp != null)
		        {
		            projectPtrProp.setStringValue(pobjid);
		        }
		  
				// A project that is not attached has nothing to detach.
				if (set.executeQuery() == 0)
					continue;
			    // Only the first matching row is deleted for each selected name.
			    XDItem item = set.getXDItem(0);
	        item.setEditOperation(XDEditOperationENC.DELETE);
	        if (!item.executeEdit())
	        	del=false;
	        Output.write("inside doDetachPrj: removed:"+del);
		}
	    // One failed delete rolls back every delete in this request.
	    if (del) {
	    	conn.commit();
		} else {
		    conn.rollback();
		    
		}
	    conn.setCommitMode(XDCommitModeENC.AUTO);
			return model;
		}

	/**
	 * Returns true when at least one link row already has the requested PLM item ID and the same
	 * domain connection info and domain type. The domain filters go through the primary-key
	 * properties that the instance pointer points to. A missing request parameter simply leaves
	 * that filter unset.
	 */
	public boolean isPLMItemAlreadyMapped(XDConnection conn, String _state, PageRequest _req) throws Exception
	{
		Output.write("inside isPLMItemAlreadyMapped: ");
		XDClass c = null;
		XDForm frm = null;
		XDItemSet tmpSet = null;
		boolean alreadyLinked = false;

		c = conn.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM");
		frm = c.getDefaultXDForm();
		XDFormProperty plmItemIdProp = null;
		XDFormProperty plmDomainTypeProp = null;
		XDFormProperty plmConInfoProp = null;
		XDFormProperty plmConPtrProp = null;

		plmItemIdProp = frm.getXDFormPropertyByDBName("SDM_PLM_ITEM_ID");
		plmConPtrProp = frm.getXDFormPropertyByDBName("ITEM_OWNED_PLM_INST_PTR");
		// The domain type and connection info belong to the PLM instance that
		// ITEM_OWNED_PLM_INST_PTR points to, not to the link row. Filtering on these pointed keys
		// joins the two.
		plmDomainTypeProp = (XDFormProperty) plmConPtrProp.getPointedPrimaryKeyByDBName("PLM_DOMAIN_TYPE");
		plmConInfoProp = (XDFormProperty) plmConPtrProp.getPointedPrimaryKeyByDBName("PLM_CONNECTION_INFO");
		
        System.out.println("value of property 11111 >> " + plmItemIdProp);
        System.out.println("value of property 22222 >> " + plmDomainTypeProp);
        System.out.println("value of property 33333 >> " + plmConInfoProp);
        
		String plmItemId = ExcaliburUtil.getParameter(_req, _handler, "s_SDM_PLM_ITEM_ID");
		if (plmItemId != null)
			plmItemIdProp.setLiteralStringValue(plmItemId);

		String plmDomain = ExcaliburUtil.getParameter(_req, _handler, "PLM_DOMAIN");
        if (plmDomain != null)
        	plmConInfoProp.setLiteralStringValue(plmDomain);

		String plmDomainType = ExcaliburUtil.getParameter(_req, _handler, "PLM_DOMAIN_TYPE");
        if (plmDomainType != null)
        	plmDomainTypeProp.setLiteralStringValue(plmDomainType);

		tmpSet = frm.getXDItemSet();
		tmpSet.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);

		int count = tmpSet.executeQuery();
		Output.write("inside isPLMItemAlreadyMapped: count is"+count);
		if(count > 0 )
			alreadyLinked = true;
		else
			alreadyLinked = false;
		
		return alreadyLinked;
		
	}//end of isPLMItemAlreadyMapped()

	/**
	 * Runs in three steps. It rejects a PLM item already mapped in the same domain. It finds or
	 * creates the PLM_SYSTEM_INSTANCE row for the domain and type. It then updates the item's link
	 * row with the request's s_ values and the instance pointer. An exception in the first two
	 * steps goes to handleEvent, while one in the third becomes an alert.
	 */
	public ExcaliburComponentModel dolinktoPLMItem(String _state, PageRequest _req) throws Exception
	{
		XDConnection conn = UIHelper.getSavedXDConnection(_req);
		SDMPLMProfileModel model = null;
		XDClass c = null;
		XDForm frm = null;
		XDItemSet tmpSet = null;

		model = getModel(_state,_req);

		//When the PLM item already exists in the same domain type, an error is reported and no mapping happens.
		if(isPLMItemAlreadyMapped(conn,_state,_req))
		{
			model.setIsPLMItemAlreadyLinked(true);//this is set to display the error.
			model.setPLMItemId(ExcaliburUtil.getParameter(_req, _handler, "s_SDM_PLM_ITEM_ID"));
			model.setPLMDomain(ExcaliburUtil.getParameter(_req, _handler, "PLM_DOMAIN"));
			String plmItemMsg  = LocalizationHelper.getLocalizedAlertMessage(_req, "CSM.PLM_ITEM");
			String plmDomainMsg = LocalizationHelper.getLocalizedAlertMessage(_req, "CSM.PLM_DOMAIN");
			String alreadt_linked_message = LocalizationHelper.getLocalizedAlertMessage(_req, "CSM.MAP");
			// The alert is the item label, a colon and the item ID, followed directly by the
			// domain label, a colon, the domain and the mapping message.
			model.setAlert(plmItemMsg+":"+model.getPLMItemId()+plmDomainMsg+":"+model.getPLMDomain()+" "+alreadt_linked_message);
			model.setHasError(true);
			return model;
		}

		// The instance is looked up by its connection info and domain type, the same pair the
		// duplicate check used.
		c = conn.getXDClassByDBName("PLM_SYSTEM_INSTANCE");
		frm = c.getDefaultXDForm();
		XDFormProperty p = frm.getXDFormPropertyByDBName("PLM_CONNECTION_INFO");
		String connValue = ExcaliburUtil.getParameter(_req, _handler, "PLM_DOMAIN");
		Output.write("connValue:"+connValue);
        if (p != null)
        {
        	p.setLiteralStringValue(connValue);
        }

        XDFormProperty domainTypeProp = frm.getXDFormPropertyByDBName("PLM_DOMAIN_TYPE");
        String domValue = ExcaliburUtil.getParameter(_req, _handler, "PLM_DOMAIN_TYPE");
        Output.write("domValue:"+domValue);
        if (domainTypeProp != null)
        {
            domainTypeProp.setLiteralStringValue(domValue);
        }

		tmpSet = frm.getXDItemSet();
		tmpSet.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		XDItem tmpItem = null;
		
		String plmSysInstObjId = null;
		int noRecords = tmpSet.executeQuery();
		// When instances already exist, the first row's object ID is reused.
		if (noRecords>0){
			Output.write("record present"+noRecords);
			tmpItem = tmpSet.getXDItem(0);
			plmSysInstObjId = tmpItem.getObjectID();
			Output.write("ItemOwnedByInstancePtr:"+plmSysInstObjId);
		}
		else{
			Output.write("insert in plm system instance");
			// A fresh item set is used for the insert, and the new row gets the same connection
			// info and domain type that were used as filters.
			tmpSet = frm.getXDItemSet();
			int nRow = tmpSet.insertRowAtBeginning();
		    tmpItem = tmpSet.getXDItem(nRow);
	        tmpItem.setEditOperation(XDEditOperationENC.INSERT);

            if (p != null)
            {
            	tmpItem.setStringValue(p, connValue);
            }

            if (domainTypeProp != null)
            {
            	tmpItem.setStringValue(domainTypeProp, domValue);
            }
            
            System.out.println("in the output..");
            boolean created = tmpSet.executeEdit();
            System.out.println("value of attached >>> " + created);
            
            // If creating the instance fails, the link row is left unchanged and the edit message
            // is shown as the alert.
            if(!created){
            	System.out.println("not setting value.");
            	model.setAlert(tmpSet.getXDItem(0).getEditMessage());
            	model.setHasError(true);
            	return model;
            }
			// The newly inserted row's object ID becomes the instance pointer stored on the link
			// row below.
			plmSysInstObjId = tmpItem.getObjectID();
			System.out.println("value of attached.. agin");
			Output.write("ItemOwnedByInstancePtr:"+plmSysInstObjId);
		}

		XDForm detailfrm = null;
		XDFormProperty detailp = null;
		// Here OBJ_ID is used as the item pointer, while doAttachPrj and doDetachPrj use OBJ_ID as
		// the link pointer.
		String intPartID = ExcaliburUtil.getParameter(_req, _handler,"OBJ_ID");
		c = conn.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM");
		detailfrm = c.getDetailXDForm();
		detailp = detailfrm.getXDFormPropertyByDBName("SDM_ITEM_PTR");
		Output.write("inside prop name: "+detailp.getDBName());
        if (detailp != null)
        {
            detailp.setStringValue(intPartID);
        }

		tmpSet = detailfrm.getXDItemSet();
		tmpSet.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		// Row 0 of this result is the row the steps below modify.
		tmpSet.executeQuery();
		try{
			Enumeration params =  _req.getServletRequest().getParameterNames();

			while(params.hasMoreElements()){
				String param_name = (String)params.nextElement();

				// Each request parameter starting with "s_" names a form property once the prefix
				// is removed. For example, s_SDM_PLM_ITEM_ID sets SDM_PLM_ITEM_ID on row 0. Names
				// the detail form lacks are skipped.
				if (param_name.startsWith("s_")){
					String propName = param_name.substring(2);

					String val = ExcaliburUtil.getParameter(_req, _handler, param_name);

					XDFormProperty prop = detailfrm.getXDFormPropertyByDBName(propName);
					if (prop == null)
					{
						continue;
					}

				    tmpSet.setStringValue(0, prop, val);
				}
			}//end of while()

			// This is set after the loop, so the instance found or created above replaces any
			// s_ITEM_OWNED_PLM_INST_PTR value from the request.
			detailp = detailfrm.getXDFormPropertyByDBName("ITEM_OWNED_PLM_INST_PTR");
			tmpSet.setStringValue(0, detailp, plmSysInstObjId);
			tmpSet.setEditOperation(XDEditOperationENC.MODIFY);
			boolean edited = tmpSet.executeEdit();
			// On success the alert is cleared and the error flag reset, so a page reload does not
			// show an earlier error.
			if(edited){
				System.out.println("value of attached.. again");
				model.setAlert("");
		    	model.setHasError(false);
			}
			else{
				String message = tmpSet.getXDItem(0).getEditMessage();
				System.out.println("not setting value."+message);
				model.setAlert(message);
		    	model.setHasError(true);
			}
		}//end of try-block
		catch(Exception e){
			e.printStackTrace();
			model.setAlert(e.getMessage());
			model.setHasError(true);
		}

		return model;
	}//end of dolinktoPLMItem()

	/**
	 * Queries link rows by the OBJ_ID item pointer and, when SDM_PLM_DOMAIN is given, by the
	 * domain type of the pointed PLM instance. It builds and stores a new model but loads no
	 * projects.
	 */
	public ExcaliburComponentModel doInitializeModel(String _state, PageRequest _req) throws Exception
	{
		XDConnection conn = UIHelper.getSavedXDConnection(_req);
		ExcaliburComponentModel model = null;
		XDClass c = null;
		XDForm frm = null;
		XDItemSet tmpSet = null;

	    String id = ExcaliburUtil.getParameter(_req,_handler, "OBJ_ID");

		c = conn.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM");
		frm = c.getDefaultXDForm();
		XDFormProperty pt = frm.getXDFormPropertyByDBName("SDM_ITEM_PTR");
		Output.write("inside prop name: "+pt.getDBName());
		if (pt != null)
		{
		    pt.setStringValue(id);
		}

	    
		String domain = ExcaliburUtil.getParameter(_req, _handler, "SDM_PLM_DOMAIN");
		XDFormProperty p = frm.getXDFormPropertyByDBName("ITEM_OWNED_PLM_INST_PTR");
		p = (XDFormProperty) p.getPointedPrimaryKeyByDBName("PLM_DOMAIN_TYPE");
		Output.write("inside prop name: "+(p != null ? p.getDBName() : null));
        if (p != null && domain != null)
        {
            // The domain is wrapped in double quotes before it is set, so ABC is set as "ABC" with
            // the quotes. Other methods pass their values to setLiteralStringValue without quotes.
            p.setStringValue("\"" + domain + "\"");
        }

		tmpSet = frm.getXDItemSet();
		tmpSet.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		tmpSet.executeQuery();
		Output.write("inside SDMPLMProfileEventHandler doInitializeModel getNumberOfRows:"+tmpSet.getNumberOfRows());
		String invokerPage = ExcaliburUtil.getParameter(_req, _handler, "invokerPage");
		String page = ExcaliburUtil.getParameter(_req, _handler, "page");
		model = new SDMPLMProfileModel(conn, tmpSet, _state, page, invokerPage);
		model.setState(_state);
		ExcaliburUtil.setModel(_state, _handler.getComponentName(), _req, model);
		return model;
	}//end of doInitializeModel()

	/**
	 * Collects every valid SDM_APPROVAL_STATUS value across all pages and stores the list on the
	 * existing model. A model must already be stored by an earlier load event.
	 */
	public ExcaliburComponentModel getVV(String _state, PageRequest _req) throws Exception
	{
		XDConnection conn = UIHelper.getSavedXDConnection(_req);
		
		XDClass c = null;
		XDForm frm = null;
		
		c = conn.getXDClassByDBName("PLM_LINK_TO_PLM_PROJECT");
		frm = c.getDefaultXDForm();
		XDFormProperty p = frm.getXDFormPropertyByDBName("SDM_APPROVAL_STATUS");
		XDEnumeratedVVSet vvSet=p.getEnumeratedValidValues(XDVVQueryTypeENC.VALID,false,false);
		vvSet.executeQuery();
		Output.write("get VV num of rows "+vvSet.getNumberOfRows());
		Vector values=new Vector();
		for(int i=0;i<vvSet.getNumberOfRows();i++){
			Object valObj = vvSet.getValue(i);
			values.addElement(valObj);
		}
		// The first page is read before this loop. Each getNextPage call that returns more than
		// zero loads a following page, which is then read from index 0 again.
		while(vvSet.getNextPage()>0)
		{
			for(int i=0;i<vvSet.getNumberOfRows();i++)
			{
				Object valObj = vvSet.getValue(i);
				values.addElement(valObj);
			}
		}
		SDMPLMProfileModel model = getModel(_state,_req);
		model.setApprovalStatusVV(values);
		
		return model;
	}//end of getVV()
	
	/**
	 * Looks up the model for this state first, then by component name alone, which the debug text
	 * calls the session copy. It returns null when neither exists.
	 */
	private SDMPLMProfileModel getModel(String _state, PageRequest _req)
	throws ExcaliburException, XDException
	{
		SDMPLMProfileModel _model =
		    (SDMPLMProfileModel) ExcaliburUtil.getModel(_state, _handler.getComponentName(), _req);
		if (_model == null)
		{
		    _model = (SDMPLMProfileModel) ExcaliburUtil.getModel(_handler.getComponentName(), _req);
		    if (DiscoveryConstants.DEBUG)
		    {
		        CommonFunc.debug("Could not get SDMPLMProfileModel for state=" + _state);
		    }
		    if (_model != null)
		    {
		        if (DiscoveryConstants.DEBUG)
		        {
		            CommonFunc.debug("Retrieved SDMPLMProfileModel from the session");
		        }
		    }
		}
		return _model;
	}

	/**
	 * Reads the SDM_PLM_PROJ_DOMAIN object ID from row 0 and resolves it to a domain name. It then
	 * stores the projects that PLMProjectUtil reports for that domain on the model. If no domain
	 * matches, the model is left unchanged.
	 */
	public void getProjectsDescribedByDomain( XDItemSet set, XDForm frm  , XDConnection conn,SDMPLMProfileModel model,PageRequest request)
	throws PLMProjectException, XDException
	{
		
		String  domainObjId= "";
		try{
			  domainObjId =set.getStringValue(0,frm.getXDFormPropertyByDBName("SDM_PLM_PROJ_DOMAIN"));
			 
			 // true asks the helper to look up by object ID and return the domain name.
			 String domainName= plmProj_Objid_To_DomainHash_util(domainObjId,true,conn);
			 Output.write("domainName  :: " + domainName);
			 if (domainName==null)
			 {
				 if (Output.Debug) {
						Output.writeWithSessionId(request, "SDMDOMAIN value is not set",
								5);
				}
				 
				 return;
			 }
			 
			 PLMProjectUtil  projUtil = new PLMProjectUtil();
		     String[] projects = projUtil.getProjectsDescribedByDomain(	conn, domainName);
		     model.setPLMProjects(projects);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	
	
			
		return;
	}
	
	/**
	 * Reads every project row attached to the given link. It stores three things on the model: the
	 * project names, a name-to-status map, and a map of every project's name to its object ID,
	 * which doAttachPrj and doDetachPrj use. Any exception is printed, and the model keeps
	 * whatever was set before it occurred.
	 */
	public void getProjects( String linkObjId,  XDConnection conn,SDMPLMProfileModel model)
			throws PLMProjectException, XDException
		{
			
			try{
				Hashtable statushash=new Hashtable();
				 XDClass c = conn.getXDClassByDBName("PLM_LINK_TO_PLM_PROJECT");
				 XDForm frm = c.getDetailXDForm();
				 XDFormProperty projName=null;
		    	 XDFormProperty linkPtr=null;
		    	 XDFormProperty pStatus=null;
		    	 
		    	 XDFormProperty[] arp= frm.getExpandedXDFormProperties( true );
			
			    // The three properties are found by scanning DB names in the expanded detail form.
			    // If PLM_LINK_PTR is absent, the next line throws and the catch below ends the
			    // method.
			    for (int i=0; i<arp.length; i++)
		        {
		        
		            if( arp[i].getDBName().equals( "SDM_PLM_PROJ_NAME"	 )){
		            	projName=arp[i];
		              
		          }
			      else if( arp[i].getDBName().equals( "PLM_LINK_PTR")){
			            	linkPtr=arp[i];    
			      }
			      else if( arp[i].getDBName().equals( "SDM_APPROVAL_STATUS")){
		            	pStatus=arp[i];    
		         }
			    }
			    linkPtr.setStringValue( linkObjId );
			    XDItemSet set=frm.getXDItemSet();
		    	
		    	set.setBatchSize(-1);
				set.executeQuery();
			 // The total item count sizes the names array and bounds the loop, so each returned
			 // row fills one slot.
			 int total = set.getTotalItemCount ();
	            Output.write("getProjects:Total Items: "+ total);
	    
	    
	     
	       String projs[]=new String[total];
	       int projColumn=set.getColumnID(projName);
	       int statusColumn=set.getColumnID(pStatus);
	       for(int i=0;i<total;i++)
	       {
	    	   String p=set.getXDItem(i).getStringValue(projColumn);
	    	   projs[i]=p; 
	    	   Output.write(p);
	    	   String s=set.getXDItem(i).getStringValue(statusColumn);
		    	 Output.write(s);
		    	 // Hashtable rejects null values, so projects without a status are left out of the
		    	 // status map.
		    	 if (s != null)
		    		 statushash.put(p,s);
	       }
	       model.setPLMProjects(projs);
	     
	       model.setPLMProjectStatus(statushash);
	      
	      model.setAllProjAndObjId(new PLMProjectUtil().getAllProjectsAndObjIds(conn));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return;
		}

	/**
	 * Works in two modes. With byObjId true, it filters SDM_PROJECT_DOMAIN by object ID and
	 * returns the first row's SDM_DOMAIN_NAME. With byObjId false, it filters by domain name and
	 * returns the object ID. It returns null when no row matches.
	 */
	private String plmProj_Objid_To_DomainHash_util(String propVal,    boolean byObjId,  XDConnection _con)	
	throws Exception
	{

		
		String domainObjId = null;	

		
		XDClass clazz = _con.getXDClassByDBName("SDM_PROJECT_DOMAIN");
		XDForm frm = clazz.getDefaultXDForm();
		XDItemSet set = frm.getXDItemSet();

		XDFormProperty prop = frm.getXDFormPropertyByDBName("SDM_DOMAIN_NAME");

		if (byObjId) //query by object ID instead of by the domain name attribute
		{
			 frm.setObjectIDProperty(propVal);
			
			}
		else
		{	

		
		prop.setLiteralStringValue( propVal );
		}

		set.executeQuery();

		if(set.getNumberOfRows() == 0) {return null;}

		XDItem item = set.getXDItem(0);
		if (byObjId)			
			domainObjId = item.getStringValue(prop);		
		else
			domainObjId = item.getObjectID();		
	
		
		return domainObjId;
	}
	
	/**
	 * Returns the session's ModelManager, or null when SessionUtils throws. In that case the
	 * exception is printed.
	 */
	private ModelManager getModelManager(PageRequest _req)
	{
		HttpServletRequest req = _req.getServletRequest();
		ModelManager mm = null;

		try
		{
		    mm = SessionUtils.getModelManager(req);
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}

		return mm;
	}
	
	


}//end of class SDMPLMProfileEventHandler {
