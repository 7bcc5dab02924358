/*
 * Host-implemented sink for outgoing request packets by sequence number and for UI event bytes.
 */
package com.yy.udbauth;

public interface IUdbAuthCallback
{
	void sendReqToServer(int seq, byte bs[]);
	void sendEventToUI(int event, byte bs[]);
}
