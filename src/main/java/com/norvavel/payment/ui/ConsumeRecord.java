/*
 * Holds one consumption record's amount, description and time strings.
 */
package com.norvavel.payment.ui;

/**消费记录信息类*/
final class ConsumeRecord {
	public String amount;
	public String description;
	public String time;

	ConsumeRecord(ConsumeRecordView owner) {}
}
