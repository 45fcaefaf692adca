/*
 * Mutable holder of nineteen text fields for one record, each exposed through a getter and setter
 * that store and return the value unchanged, with no validation, defaults or conversion.
 */
package net.quavator.chamathnotice.main;

public class QnaData {
	/**
	 * All values are Strings and start as null; numeric-looking ones such as seqno, dsStep or
	 * dsVisited compare as text, so "10" sorts before "9" unless a caller parses them first.
	 */
	private String seqno, dsId, dsName, dsLicense, dsRef, dsStep, dsLevel, dsType, dsEmail, dsSubject, dsContent, dsDuDate, dsDate, dsVisited, ipValue, IsView, isRe, isTop, acaName;

	public String getSeqno() {
		return seqno;
	}

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	public String getDsId() {
		return dsId;
	}

	public void setDsId(String dsId) {
		this.dsId = dsId;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getDsLicense() {
		return dsLicense;
	}

	public void setDsLicense(String dsLicense) {
		this.dsLicense = dsLicense;
	}

	public String getDsRef() {
		return dsRef;
	}

	public void setDsRef(String dsRef) {
		this.dsRef = dsRef;
	}

	public String getDsStep() {
		return dsStep;
	}

	public void setDsStep(String dsStep) {
		this.dsStep = dsStep;
	}

	public String getDsLevel() {
		return dsLevel;
	}

	public void setDsLevel(String dsLevel) {
		this.dsLevel = dsLevel;
	}

	public String getDsType() {
		return dsType;
	}

	public void setDsType(String dsType) {
		this.dsType = dsType;
	}

	public String getDsEmail() {
		return dsEmail;
	}

	public void setDsEmail(String dsEmail) {
		this.dsEmail = dsEmail;
	}

	public String getDsSubject() {
		return dsSubject;
	}

	public void setDsSubject(String dsSubject) {
		this.dsSubject = dsSubject;
	}

	public String getDsContent() {
		return dsContent;
	}

	public void setDsContent(String dsContent) {
		this.dsContent = dsContent;
	}

	public String getDsDuDate() {
		return dsDuDate;
	}

	public void setDsDuDate(String dsDuDate) {
		this.dsDuDate = dsDuDate;
	}

	public String getDsDate() {
		return dsDate;
	}

	public void setDsDate(String dsDate) {
		this.dsDate = dsDate;
	}

	public String getDsVisited() {
		return dsVisited;
	}

	public void setDsVisited(String dsVisited) {
		this.dsVisited = dsVisited;
	}

	public String getIpValue() {
		return ipValue;
	}

	public void setIpValue(String ipValue) {
		this.ipValue = ipValue;
	}

	/**
	 * Returns the field IsView, whose capital first letter differs from the other flags, though
	 * the accessor names keep the usual getIsView and setIsView form.
	 */
	public String getIsView() {
		return IsView;
	}

	/**
	 * The capitalised field name differs from the parameter isView, so the assignment reaches the
	 * field without a this qualifier.
	 */
	public void setIsView(String isView) {
		IsView = isView;
	}

	/**
	 * Like IsView and isTop, this flag holds text as given rather than a boolean, and an unset
	 * flag reads back as null, not false.
	 */
	public String getIsRe() {
		return isRe;
	}

	public void setIsRe(String isRe) {
		this.isRe = isRe;
	}

	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public String getAcaName() {
		return acaName;
	}

	public void setAcaName(String acaName) {
		this.acaName = acaName;
	}
}
