/*
 * Holds the state of a PLM profile results view on top of ResultsModel. This state covers PLM
 * project names, per-project status, projects to add, approval status values, a
 * project-to-object-id table, a linked flag, the PLM item id and domain, and an error flag with
 * alert text. Each setter stores the given reference as is, with no copy or check, and each getter
 * returns it. SDMPLMProfileXMLData reads these values when writing its XML.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ResultsModel;

import java.util.Hashtable;
import java.util.Vector;

public class SDMPLMProfileModel extends ResultsModel {

	/**
	 * Alert text that SDMPLMProfileXMLData writes as the Message of its Alert element; it stays
	 * null until setAlert is called.
	 */
	String errMsg;
	/**
	 * Decides in SDMPLMProfileXMLData whether only the alert is written and whether iserror is
	 * yes; it defaults to false.
	 */
	boolean errorFlag;
	String[] PLMProjects = null;
	String[] addProjects = null;
	boolean isPLMItemAlreadyLinked = false;
	String pLMItemId = null;
	String pLMDomain = null;
	/**
	 * Maps a project name to its status String; a project with no entry here is written without a
	 * Status attribute.
	 */
	Hashtable PLMProjStatus = null;
	/**
	 * Each element is cast to String when written as an EVV entry.
	 */
	Vector apprvStatusVV = null;
	Hashtable _htProjAndObjId = null;

	public SDMPLMProfileModel(XDConnection connection, XDItemSet xditemset, String ref_list_name, String rel_link_name, String baseObjectID) throws XDException {

		super(connection, xditemset, ref_list_name, rel_link_name,
				baseObjectID, null, false);
	}

	public void setPLMProjects(String[] projects) {
		PLMProjects = projects;
	}

	public String[] getPLMProjects() {
		return PLMProjects;
	}
	
	public void setPLMProjectStatus(Hashtable ht) {
		PLMProjStatus = ht;
	}
	
	public Hashtable getPLMProjectStatus() {
		return PLMProjStatus;
	}
	
	 public void setApprovalStatusVV(Vector apprv_Vec) {
			apprvStatusVV = apprv_Vec;
		}

		public Vector getApprovalStatusVV() {
			return apprvStatusVV;
		}
	
	 public void setAllProjAndObjId(Hashtable ht) {
			_htProjAndObjId = ht;
		}
	    public Hashtable getAllProjAndObjId() {
			return _htProjAndObjId;
		}
	
	public void setAddProjects(String[] projects) {
		addProjects = projects;
	}

	public String[] getAddProjects() {
		return addProjects;
	}
	
	public void setIsPLMItemAlreadyLinked(boolean isLinked) {
		isPLMItemAlreadyLinked = isLinked;
	}

	public boolean getIsPLMItemAlreadyLinked() {
		return isPLMItemAlreadyLinked;
	}
	
	
	public void setPLMItemId(String plmItemId) {
		pLMItemId = plmItemId;
	}
	
	public String getPLMItemId() {
		return pLMItemId;
	}
	
	public void setPLMDomain(String domain) {
		pLMDomain = domain;
	}
	
	public String getPLMDomain() {
		return pLMDomain;
	}

	public void setHasError(boolean hasError) {
		errorFlag = hasError;
	}

	public boolean getHasError() {
		return errorFlag;
	}

	public void setAlert(String alert) {
		errMsg = alert;
	}

	public String getAlert() {
		return errMsg;
	}
}
