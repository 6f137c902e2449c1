/*
 * Writes an SDMPLMProfileModel as XML. If the model's error flag is set, only the alert block is
 * written. Otherwise the inherited results XML comes first, followed by the PROJECTS, ADD_PROJECTS
 * and APPROVAL_STATUS sections and then the alert. The alert appears only when the request's EVENT
 * parameter is linktoPLMItem, ignoring case.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import com.i2.explore.xdapi.XDException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ResultsXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

public class SDMPLMProfileXMLData extends ResultsXMLData {
	public static final String T_ALERT = "Alert";
	public static final String T_MESSAGE = "Message";

	SDMPLMProfileModel _model;
	SDMPLMProfileComponent _comp;
	PageRequest _req = null;

	public SDMPLMProfileXMLData(PageRequest req, SDMPLMProfileModel model,
			SDMPLMProfileComponent c, XMLData out, String eName)
			throws XDException {
		super(out, model, eName ,c,req);
		_model = model;
		_comp = c;
		_req = req;
	}

	public void toXML(XMLData out) throws Exception {
		System.out.println("in the toXML data... *****");
			// In the error case the inherited results rows and all project sections are skipped.
			if (_model.getHasError()) {
				addErrorMessage(out);
			} else {
				super.toXML(out);

				// Each section has its own try, so an exception in one is printed, the section is
				// still closed, and the later sections and the alert are still written.
				out.addStartTag("PROJECTS");
				try {
					String[] plmProjects = _model.getPLMProjects();
					Hashtable plmProjectStatus = _model.getPLMProjectStatus();

					// Both the name array and the status table must be non-null, or PROJECTS is
					// written with no children.
					if (plmProjects != null && plmProjectStatus != null) {
						for (int i = 0; i < plmProjects.length; i++) {
							String plmProject = plmProjects[i];
							String status = (String) plmProjectStatus
									.get(plmProject);
							// A fresh attribute table is made for each project; for example, names
							// {A, B} with status {A: Open} give PROJECT Name=A Status=Open and
							// then PROJECT Name=B.
							Hashtable hash = new Hashtable();
							hash.put("Name", plmProject);
							if (status != null)
								hash.put("Status", status);

							// Each project is an empty element that carries only attributes.
							out.addStartTag("PROJECT", hash);
							out.addEndTag("PROJECT");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					out.addEndTag("PROJECTS");
				}

				out.addStartTag("ADD_PROJECTS");
				try {
					String[] plmProjects = _model.getAddProjects();

					if (plmProjects != null)
						for (int i = 0; i < plmProjects.length; i++) {
							// Each project that can be added becomes a text element, in array
							// order.
							out.addString("ADD_PROJECT", plmProjects[i]);
						}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					out.addEndTag("ADD_PROJECTS");
				}
				
				out.addStartTag("APPROVAL_STATUS");
				try {
					Vector apprvStatus = _model.getApprovalStatusVV();
					
					if(apprvStatus != null)
					for(int i=0; i<apprvStatus.size(); i++) {
						// An element that is not a String throws ClassCastException, which the
						// catch below handles, so only the entries before it are written.
						out.addString("EVV",(String)apprvStatus.get(i));
					}
				}catch (Exception e) {
					e.printStackTrace();
				} finally {
					out.addEndTag("APPROVAL_STATUS");
				}
				// The alert is written after the three sections, as the last output.
				addErrorMessage(out);
				
			}

	}

	public void addErrorMessage(XMLData fxml) {
		System.out.println("****************in the addErrorMessage***********");
		String event = ExcaliburUtil.getParameter(_request, _handler, "EVENT");
		System.out
				.println("****************in the addErrorMessage***********"
						+ event);
		// For any other event nothing is written, so an alert stored on the model does not reach
		// the XML.
		if (event.equalsIgnoreCase("linktoPLMItem")) {
			Hashtable hash = new Hashtable();

			if (_model.getHasError()) {
				// Tells the page whether the message is an error or a plain notice.
				hash.put("iserror", "yes");
			} else {
				hash.put("iserror", "no");
			}

			fxml.addStartTag(T_ALERT, hash);
			fxml.addStartTag(T_MESSAGE);
			fxml.addString(_model.getAlert());
			fxml.addEndTag(T_MESSAGE);
			fxml.addEndTag(T_ALERT);
		}
	}

	

}
