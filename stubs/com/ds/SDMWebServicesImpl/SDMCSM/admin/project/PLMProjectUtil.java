// Stand-in for the PLM project administration (com.ds.SDMWebServicesImpl.SDMCSM.admin.project):
// reads the PLM projects (class SDM_PLM_PROJECT, name SDM_PLM_PROJ_NAME, domain pointer
// SDM_PROJECT_DOMAIN_PTR to SDM_PROJECT_DOMAIN keyed by SDM_DOMAIN_NAME) from the data server.
package com.ds.SDMWebServicesImpl.SDMCSM.admin.project;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;

import java.util.Hashtable;

public class PLMProjectUtil {

	/** The names of every PLM project. */
	public String[] getAllProjects(XDConnection conn) throws PLMProjectException {
		return names(query(conn, null));
	}

	/** The names of the projects of the domain with that name. */
	public String[] getProjectsDescribedByDomain(XDConnection conn, String domainName) throws PLMProjectException {
		return names(query(conn, domainName));
	}

	/** Project name -> the project's object id, for every PLM project. */
	public Hashtable getAllProjectsAndObjIds(XDConnection conn) throws PLMProjectException {
		XDItemSet set = query(conn, null);
		Hashtable ht = new Hashtable();
		try {
			XDFormProperty name = set.getXDForm().getXDFormPropertyByDBName("SDM_PLM_PROJ_NAME");
			for (int i = 0; i < set.getNumberOfRows(); i++)
				ht.put(set.getStringValue(i, name), set.getXDItem(i).getObjectID());
		} catch (XDException e) {
			throw new PLMProjectException("Cannot read the PLM projects: " + e.getMessage(), e);
		}
		return ht;
	}

	/** The projects, of one domain when domainName is not null. */
	private XDItemSet query(XDConnection conn, String domainName) throws PLMProjectException {
		try {
			XDForm frm = conn.getXDClassByDBName("SDM_PLM_PROJECT").getDefaultXDForm();
			if (domainName != null) {
				XDFormProperty ptr = frm.getXDFormPropertyByDBName("SDM_PROJECT_DOMAIN_PTR");
				((XDFormProperty) ptr.getPointedPrimaryKeyByDBName("SDM_DOMAIN_NAME")).setLiteralStringValue(domainName);
			}
			XDItemSet set = frm.getXDItemSet();
			set.setBatchSize(-1);
			set.executeQuery();
			return set;
		} catch (XDException e) {
			throw new PLMProjectException("Cannot read the PLM projects: " + e.getMessage(), e);
		}
	}

	private String[] names(XDItemSet set) throws PLMProjectException {
		try {
			XDFormProperty name = set.getXDForm().getXDFormPropertyByDBName("SDM_PLM_PROJ_NAME");
			String[] names = new String[set.getNumberOfRows()];
			for (int i = 0; i < names.length; i++)
				names[i] = set.getStringValue(i, name);
			return names;
		} catch (XDException e) {
			throw new PLMProjectException("Cannot read the PLM projects: " + e.getMessage(), e);
		}
	}
}
