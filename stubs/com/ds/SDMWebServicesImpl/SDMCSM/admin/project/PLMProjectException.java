// Stand-in for the PLM project administration's exception (com.ds.SDMWebServicesImpl.SDMCSM.admin.project):
// the error that PLMProjectUtil reports when the projects cannot be read.
package com.ds.SDMWebServicesImpl.SDMCSM.admin.project;

public class PLMProjectException extends Exception {
	public PLMProjectException(String message, Throwable cause) {
		super(message, cause);
	}
}
