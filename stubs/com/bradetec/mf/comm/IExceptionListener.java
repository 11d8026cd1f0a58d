package com.bradetec.mf.comm;

/** Stand-in for the broker client's listener of a lost connection */
public interface IExceptionListener
{
	void onException( Exception exception );
}
