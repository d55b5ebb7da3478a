/*
 * Carries one offer as plain strings: its campaign id and name, a package name, a link, site name,
 * price, category, image and logo URLs, a type, a title and a campaign time. Each field has a
 * getter and a setter, and nothing is checked or converted. A price therefore stays text until a
 * caller formats it.
 */
package com.belrolix.models;

public class Model_Offers {

	private String compain_id;
	private String compain_name;
	private String packageName;
	private String link;
	private String site_name;
	/**
	 * Kept as text, the form Global.getAmountWithSymbol and getTalktimeText take as it is, e.g.
	 * "20" becomes "Get Rs. 20 talktime".
	 */
	private String price;
	private String category;
	private String image_url;
	private String logo_url;
	/**
	 * AppTest passes offer types such as cpc and cpl to its earn helper, which puts the type in
	 * front of the credit path.
	 */
	private String type;
	private String stitle;
	private String compaign_time;

	public String getCompain_id() {
		return compain_id;
	}

	public void setCompain_id(String compain_id) {
		this.compain_id = compain_id;
	}

	public String getCompain_name() {
		return compain_name;
	}

	public void setCompain_name(String compain_name) {
		this.compain_name = compain_name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSite_name() {
		return site_name;
	}

	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStitle() {
		return stitle;
	}

	public void setStitle(String stitle) {
		this.stitle = stitle;
	}

	public String getCompaign_time() {
		return compaign_time;
	}

	public void setCompaign_time(String compaign_time) {
		this.compaign_time = compaign_time;
	}
}
