package com.bradetec.mf.comm.jms;

import com.bradetec.mf.comm.IExceptionListener;
import com.bradetec.mf.common.MFSecurityException;

import java.util.*;

/** Stand-in for the broker's connector and directory service, in this process */
public class ConnectorClient
{
	private static final Hashtable DIRECTORIES = new Hashtable();
	private Map< String, Object > m_directory;

	public ConnectorClient( String name ) { }

	public void setExceptionListener( IExceptionListener listener ) { }

	public void connect( Hashtable env, long timeout ) throws MFSecurityException
	{
		if( !Arrays.asList( System.getProperty( "broker.users", "" ).split( "," ) ).contains( env.get( "DefaultUser" ) + ":" + env.get( "DefaultPassword" ) ) )
		{
			throw new MFSecurityException( "refused" );
		}
		m_directory = (Map) DIRECTORIES.computeIfAbsent( env.get( "BrokerURL" ), url -> new Hashtable() );
	}

	public void close()
	{
		m_directory = null;
	}

	public Object request( String operation, String name, Object value, long timeout )
	{
		switch( operation )
		{
			case "get": return m_directory.get( name );
			case "put": return m_directory.put( name, value );
			case "remove": return m_directory.remove( name );
		}
		return m_directory.keySet().stream().filter( key -> key.matches( "\\Q" + name + "/\\E[^/]+" ) )	// list
			.map( key -> key.substring( name.length() + 1 ) ).toList();
	}
}
