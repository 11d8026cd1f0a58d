/*
 * Keeps one broker connection for JNDI contexts and shares it by reference count. The constructor
 * builds the connection settings, connects through a ConnectorClient, and then wraps this manager
 * in an MFConnection. Each extra user calls incRefCount, and close tears down the connector and
 * the MFConnection only when the count drops to zero. A connector exception drops only the
 * connector and leaves the MFConnection in place.
 */
package com.bradetec.jndi.mfcontext;

import com.bradetec.mf.comm.IExceptionListener;
import com.bradetec.mf.comm.jms.ConnectorClient;
import com.bradetec.mf.common.MFSecurityException;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;

public final class MFConnectionManager implements IExceptionListener {

	private ConnectorClient m_connector = null;
	private Hashtable m_env;
	MFConnection m_connection = null;
	/**
	 * Starts at 1 because the creator counts as the first user.
	 */
	private int m_referenceCount = 1;

	MFConnectionManager(	String brokerUrl,
				String username,
				String password,
				String clientName,
				String clientID,
				long commTimeout) throws NamingException
	{
		m_env = new Hashtable();

		m_env.put("BrokerURL", brokerUrl);
		// A null user or password becomes an empty string, because Hashtable rejects null values.
		m_env.put("DefaultUser", username == null ? "" : username);
		m_env.put("DefaultPassword", password == null ? "" : password);
		connect();
		m_connection = new MFConnection( this, clientName, clientID, commTimeout );
	}
	
	synchronized void connect() throws NamingException
	{
		try
		{
			m_connector = new ConnectorClient("JNDICLIENT");
			m_connector.setExceptionListener(this);
			m_connector.connect(m_env, 0L);
		}
		catch (MFSecurityException mfse)
		{
			// Security failures become an AuthenticationException, so callers can tell bad
			// credentials apart from other connection failures.
			throw new AuthenticationException(mfse.getMessage());
		}

		catch( Exception e ) 
		{
      		NamingException ne = new NamingException();
			ne.setRootCause( e );
			m_connector = null;
			throw ne;
		}
	}
    
	synchronized void disconnect()
	{
		if (m_connector != null)
		{
			m_connector.close();
			m_connector = null;
		}
	}
    
    ConnectorClient	getConnector()
	{
		return m_connector;
	}
	
    MFConnection getConnection() {
		return m_connection;
	}
    
	synchronized void incRefCount()
	{
		m_referenceCount++;
	}
	
	synchronized void close()
	{
		// For example, after one incRefCount the count is 2, so the first close leaves 1 and the
		// second close reaches 0 and tears down.
		if ( --m_referenceCount <= 0 && m_connection != null )
		{
			disconnect();
			
			m_connection.close();
			m_connection = null;
		}
	}

	protected void finalize()
	{
		forceCleanup();
	}

    private void forceCleanup()
    {
        // Clears the count so cleanup runs even if users still hold references.
        m_referenceCount = 0;
        if (m_connection != null)
        {
			disconnect();

			m_connection.close();
			m_connection = null;
        }
    }
    
     public synchronized void onException( Exception exception )
     {
         if( m_connector != null )
         {
            m_connector.close();
            m_connector = null;
         }
     }
}
