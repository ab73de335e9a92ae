/*
 * Formats one queue entry for display from the QueueNumber it wraps. Queue and journey numbers may
 * have their leading digits replaced by an alias, the description adds status, service, action and
 * info in brackets, and getName turns the fractional day in prevtime into an hh:mm:ss string.
 */
package com.bravivex.lib;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * QueueItem is for queue.
 */
public class QueueItem implements Serializable {
	public QueueNumber QNumber;
	
	public String getName()
	{
			return Float2Time(QNumber.prevtime);
	}	
	
	public String getWait(){
		return "  ";
	}
	
	public String getDisplayQueue() {
		String result =  String.valueOf(QNumber.QNumber);
		if (!QNumber.Alias.isEmpty()) {
			// Alias_Num's length is how many leading digits the alias replaces: number 1023, Alias
			// "A", Alias_Num "10" gives "A23"; an Alias_Num longer than the number's digits makes
			// substring throw.
			result  = QNumber.Alias + String.valueOf(QNumber.QNumber).substring(QNumber.Alias_Num.length());
		}
		return result; 
	}
	
	public String getDisplayJourneyno() {
		// A journey id of 0 or less shows as an empty string.
		if (QNumber.journeyid > 0) {
			String result =  String.valueOf(QNumber.journeyid);
			if (!QNumber.journeyalias.isEmpty()) {
				result  = QNumber.journeyalias + String.valueOf(QNumber.journeyid).substring(QNumber.journeyalias_num.length());
			}
			return result;
		} else {
			return "";
		}
	}	
	
	public String getDescription()
	{
		String qnum =  String.valueOf(QNumber.QNumber);
		if (!QNumber.Alias.isEmpty()) {
				qnum = QNumber.Alias + String.valueOf(QNumber.QNumber).substring(QNumber.Alias_Num.length());
		}
		String status = "";
		if (!QNumber.Action.isEmpty()) {
			status = " [" + QNumber.Status + "/" + QNumber.Service + "/" + QNumber.Action + "]";
		} else {
			status = " [" + QNumber.Status + "/" + QNumber.Service + "]";			
		}
		String info = "";
		if (!QNumber.Info.isEmpty()) {
			if (!QNumber.Action.isEmpty()) {
				info = " [" + QNumber.Status + "/" + QNumber.Service + "/" + QNumber.Action + " - " + QNumber.Info + "]";
			} else {
				info = " [" + QNumber.Status + "/" + QNumber.Service + " - " + QNumber.Info + "]";
			}
			// When Info is set, its bracket replaces the status one: Status "Wait", Service "S1",
			// no Action, Info "late" gives "A23 [Wait/S1 - late]".
			return qnum + info;
		}
		return qnum + status;
	}	

	
	/**
	 * Sec_to_time.
	 *
	 * @param seconds the seconds
	 * @return the string
	 */
	public String sec_to_time(double seconds) {
		double min_f = 0;
		double sec_f = 0;
		double hr_f = 0;
		int hr_i = 0;
		int min_i = 0;
		int sec_i = 0;
		// Splits total seconds into hours, minutes and truncated seconds: 3725.9 gives 1 hour,
		// remainder 125.9, then 2 minutes and 5 seconds, shown as "01:02:05".
		min_f = seconds % 3600;
		hr_f = Math.floor((double) seconds / 3600);
		sec_f = min_f - Math.floor((double) min_f / 60) * 60;
		min_f = Math.floor((double) min_f / 60);
		sec_i = (int) (sec_f);
		if (sec_i == 60) {
			sec_i = 0;
			min_f++;
		}
		if (min_f == 60) {
			hr_f++;
			min_f = 0;
		}
		min_i = (int) (min_f);
		hr_i = (int) (hr_f);
		// Single digits get a leading zero; larger values, such as 100 hours, print all their
		// digits.
		CharSequence hr = String.valueOf(hr_i).length() == 1 ? "0"
				+ String.valueOf(hr_i) : String.valueOf(hr_i);
		CharSequence min = String.valueOf(min_i).length() == 1 ? "0"
				+ String.valueOf(min_i) : String.valueOf(min_i);
		CharSequence sec = String.valueOf(Math.round(sec_i)).length() == 1 ? "0"
				+ String.valueOf(Math.round(sec_i))
				: String.valueOf(Math.round(sec_i));
		return hr + ":" + min + ":" + sec;
	}	
	
	/**
	 * Float2 time.
	 *
	 * @param mydate the mydate
	 * @return the string
	 */
	public String Float2Time(double mydate) {
		// Only the fraction of the day count is used: 45000.75 gives 64800 seconds, shown as
		// "18:00:00".
		return sec_to_time((mydate - Math.floor(mydate)) * 86400.0);
	}

	/**
	 * Instantiates a new queue item.
	 */
	public QueueItem(QueueNumber queueNumber) {
		QNumber = queueNumber;
	}

	public static  ArrayList<QueueItem> newQueueList() {
		return new ArrayList<QueueItem>();
	}

}
