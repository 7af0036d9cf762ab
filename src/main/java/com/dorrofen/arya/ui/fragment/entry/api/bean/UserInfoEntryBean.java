/*
 * Gson shape of the portal result: employee status, link URLs and company details in three nested
 * groups, every value held as a string.
 */
package com.dorrofen.arya.ui.fragment.entry.api.bean;

public class UserInfoEntryBean {

	public Employee employee;
	public Url url;
	public Corp corp;

	public class Employee {
		public String checkinComplete;
		public String acceptOffer;
		public String completion;
		public String idcardFace;
		public String checkinDays;
	}

	public class Url {
		public String handbook;
		public String bus;
	}

	public class Corp{
		public String corpName;
		public String corpCheckinCode;
	}

}
