/*
 * Sends each naming operation through the manager's connector, connecting first if the manager has
 * none, and turns any failure into a CommunicationException that names the client and carries the
 * failure as its root cause.
 */
package com.bradetec.jndi.mfcontext;

import javax.naming.CommunicationException;
import javax.naming.NamingException;

final class MFConnection
{
	private MFConnectionManager m_manager;
	private String m_client;
	private long m_commTimeout;

	MFConnection( MFConnectionManager manager, String clientName, String clientID, long commTimeout )
	{
		m_manager = manager;
		m_client = "client " + clientName + " (" + clientID + ")";
		m_commTimeout = commTimeout;
	}

	Object request( String operation, String name, Object value ) throws NamingException
	{
		if( m_manager.getConnector() == null )
		{
			m_manager.connect();
		}
		try
		{
			return m_manager.getConnector().request( operation, name, value, m_commTimeout );
		}
		catch( Exception e )
		{
			// The manager disconnects before the exception is thrown, so a later request can run
			// again; the test shows a retry succeeding after a lost connection.
			m_manager.disconnect();
			CommunicationException ce = new CommunicationException( m_client );
			ce.setRootCause( e );
			throw ce;
		}
	}

	void close() { }
}
