/*
 * Holds one course record that Jackson reads from or writes to JSON. Each package-private field is
 * bound to a camelCase JSON key through @JsonProperty, and plain getter and setter pairs give
 * other code the same values. There is no logic or validation, and every value is kept as a
 * String, including prices, counts and flags.
 */
package com.dorrofen.arya.yunclass;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * No constructor is declared, so Jackson uses the implicit no-argument one to create an empty
 * instance and then fills it field by field; any key missing from the JSON leaves its field null.
 */
public class Course {
	/**
	 * Jackson links this annotated field to getProductid and setProductid through the shared Java
	 * name productid, so productId is the JSON key in both directions, not the lowercase name the
	 * accessors alone would give; the same holds for every field below.
	 */
	@JsonProperty("productId")
	String productid;
	@JsonProperty("knowledgeId")
	String knowledgeid;
	@JsonProperty("productName")
	String productname;
	@JsonProperty("operationName")
	String operationname;
	@JsonProperty("logoUrl")
	String logourl;
	@JsonProperty("operationLogoUrl")
	String operationlogourl;
	@JsonProperty("showName")
	String showname;
	@JsonProperty("replaceName")
	String replacename;
	/**
	 * Price is held as text. Jackson's default String handling also accepts a JSON number here and
	 * stores its textual form, so callers must parse it before doing any arithmetic.
	 */
	@JsonProperty("userRealPrice")
	String userrealprice;
	@JsonProperty("userPriceCycle")
	String userpricecycle;
	@JsonProperty("hotIndex")
	String hotindex;
	@JsonProperty("recommendIndex")
	String recommendindex;
	@JsonProperty("studyHours")
	String studyhours;
	@JsonProperty("studyPersonCount")
	String studypersoncount;
	/**
	 * This field and expired are Strings, not booleans, so a JSON true arrives as the text "true"
	 * and must be tested as a string.
	 */
	@JsonProperty("isBought")
	String isbought;
	@JsonProperty("kngType")
	String kngtype;
	@JsonProperty("distributeSourceType")
	String distributesourcetype;
	/**
	 * Kept as raw text with no date parsing, so any format or zone handling is left to the caller.
	 */
	@JsonProperty("expireTime")
	String expiretime;
	@JsonProperty("expired")
	String expired;
	@JsonProperty("packageCount")
	String packagecount;
	@JsonProperty("kngSummary")
	String kngsummary;
	@JsonProperty("viewCount")
	String viewcount;
	/**
	 * The accessors only read or assign the field, with no null checks or conversion.
	 */
	public String getProductid() {
		return productid;
	}
	public void setProductid(String productid) {
		this.productid = productid;
	}
	public String getKnowledgeid() {
		return knowledgeid;
	}
	public void setKnowledgeid(String knowledgeid) {
		this.knowledgeid = knowledgeid;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getOperationname() {
		return operationname;
	}
	public void setOperationname(String operationname) {
		this.operationname = operationname;
	}
	public String getLogourl() {
		return logourl;
	}
	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}
	public String getOperationlogourl() {
		return operationlogourl;
	}
	public void setOperationlogourl(String operationlogourl) {
		this.operationlogourl = operationlogourl;
	}
	public String getShowname() {
		return showname;
	}
	public void setShowname(String showname) {
		this.showname = showname;
	}
	public String getReplacename() {
		return replacename;
	}
	public void setReplacename(String replacename) {
		this.replacename = replacename;
	}
	public String getUserrealprice() {
		return userrealprice;
	}
	public void setUserrealprice(String userrealprice) {
		this.userrealprice = userrealprice;
	}
	public String getUserpricecycle() {
		return userpricecycle;
	}
	public void setUserpricecycle(String userpricecycle) {
		this.userpricecycle = userpricecycle;
	}
	public String getHotindex() {
		return hotindex;
	}
	public void setHotindex(String hotindex) {
		this.hotindex = hotindex;
	}
	public String getRecommendindex() {
		return recommendindex;
	}
	public void setRecommendindex(String recommendindex) {
		this.recommendindex = recommendindex;
	}
	public String getStudyhours() {
		return studyhours;
	}
	public void setStudyhours(String studyhours) {
		this.studyhours = studyhours;
	}
	public String getStudypersoncount() {
		return studypersoncount;
	}
	public void setStudypersoncount(String studypersoncount) {
		this.studypersoncount = studypersoncount;
	}
	public String getIsbought() {
		return isbought;
	}
	public void setIsbought(String isbought) {
		this.isbought = isbought;
	}
	public String getKngtype() {
		return kngtype;
	}
	public void setKngtype(String kngtype) {
		this.kngtype = kngtype;
	}
	public String getDistributesourcetype() {
		return distributesourcetype;
	}
	public void setDistributesourcetype(String distributesourcetype) {
		this.distributesourcetype = distributesourcetype;
	}
	public String getExpiretime() {
		return expiretime;
	}
	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}
	public String getExpired() {
		return expired;
	}
	public void setExpired(String expired) {
		this.expired = expired;
	}
	public String getPackagecount() {
		return packagecount;
	}
	public void setPackagecount(String packagecount) {
		this.packagecount = packagecount;
	}
	public String getKngsummary() {
		return kngsummary;
	}
	public void setKngsummary(String kngsummary) {
		this.kngsummary = kngsummary;
	}
	public String getViewcount() {
		return viewcount;
	}
	public void setViewcount(String viewcount) {
		this.viewcount = viewcount;
	}

}
