package com.i2.srm.ui.csm.module.exdkm;

import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * What the components keep in the HTTP session.
 */
public class SessionUtils {
	private static final String MODEL_MANAGER = "CSM.ModelManager";

	/**
	 * The session's ModelManager, made on first use on the session's data server connection.
	 */
	public static ModelManager getModelManager(HttpServletRequest req) {
		HttpSession session = req.getSession();
		synchronized (session) {
			ModelManager mm = (ModelManager) session.getAttribute(MODEL_MANAGER);
			if (mm == null) {
				mm = new ModelManager(UIHelper.getSavedXDConnection(new PageRequest(req, null)));
				session.setAttribute(MODEL_MANAGER, mm);
			}
			return mm;
		}
	}
}
