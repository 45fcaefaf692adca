/*
 * Mutable holder for one record of eight text fields, each read and written through a plain getter
 * and setter with no checks or conversion.
 */
package net.quavator.chamathnotice.main;

public class NoClassData {
	/**
	 * Every field, including the confirmation flag and both dates, is a String left null until
	 * set, so callers must parse or compare the text themselves.
	 */
	private String id, dsLicense, dsID, isConfirmed, confirmDate, dsName, acaName, createDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDsLicense() {
		return dsLicense;
	}

	public void setDsLicense(String dsLicense) {
		this.dsLicense = dsLicense;
	}

	public String getDsID() {
		return dsID;
	}

	public void setDsID(String dsID) {
		this.dsID = dsID;
	}

	public String getIsConfirmed() {
		return isConfirmed;
	}

	public void setIsConfirmed(String isConfirmed) {
		this.isConfirmed = isConfirmed;
	}

	public String getConfirmDate() {
		return confirmDate;
	}

	public void setConfirmDate(String confirmDate) {
		this.confirmDate = confirmDate;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getAcaName() {
		return acaName;
	}

	public void setAcaName(String acaName) {
		this.acaName = acaName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
