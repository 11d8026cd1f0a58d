package com.bradetec.mf.common;

/** Stand-in for the broker's refusal of a user or password */
public class MFSecurityException extends Exception
{
	public MFSecurityException( String message ) { super( message ); }
}
