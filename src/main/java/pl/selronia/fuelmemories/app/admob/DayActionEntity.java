/*
 * One day's action count, stored as JSON by AppActionsKeeper. Equality and hash use only the date,
 * so lookups in a list find a day's entry whatever its count.
 */
package pl.selronia.fuelmemories.app.admob;

import java.io.Serializable;
import java.util.Date;

public class DayActionEntity implements Serializable {

	private Date date;
	private int actions;

	public Date getDate() {
		return date;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DayActionEntity that = (DayActionEntity) o;

		return date != null ? date.equals(that.date) : that.date == null;
	}

	@Override
	public int hashCode() {
		return date != null ? date.hashCode() : 0;
	}

	public int getActions() {
		return actions;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setActions(int actions) {
		this.actions = actions;
	}
}
