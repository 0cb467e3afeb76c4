package com.quavino.andutilities.sms_cleaner;

/**
 * One message of the SMS provider. The values are kept as the provider's strings: date is in
 * milliseconds, and type is "1" for received and "2" for sent. contactName is null when the
 * address matches no contact. checked is only the on-screen selection.
 */
public class SmsItem {
	String _id;
	String address;
	String date;
	String date_sent;
	String subject;
	String body;
	String type;
	String contactName;
	boolean checked;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDate_sent(String date_sent) {
		this.date_sent = date_sent;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
