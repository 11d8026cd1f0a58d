package com.bradetec.jndi.mfcontext;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * A factory to create MFContexts
 */
public final class MFContextFactory implements InitialContextFactory 
{
    private String   m_brokerURL   = "tcp://localhost:2506";
    private String   m_ctxName     = "";

    /**
     * Creates a new factory.
     */
    public MFContextFactory() { }

    /**
     * Constructs a MFContext from a Hashtable containing the JNDI properties.
     * The broker URL and context name are taken from the provider URL property.
     */
    public Context getInitialContext( Hashtable env ) throws NamingException 
    {
		MFContextFactory factory = new MFContextFactory();
		factory.parseURL( (String) env.get( Context.PROVIDER_URL ) );

        return new MFContext( factory.m_brokerURL, factory.m_ctxName, env );
    }

	/**
	 * read in the <protocol>://<host>:<port>/<ctxName>
	 */
	private void parseURL( String url )
	{
		if( url == null || url.length() == 0 )
		{
			return; // default values
		}

        String scheme = "";
		int index = url.indexOf( "//" );
		if( -1 == index )
		{
			scheme = "tcp://";
		}
	    else
		{
			scheme = url.substring( 0, index+2 );
			url = url.substring( index+2 );
		}

		index = url.indexOf( "/" );
		if( -1 == index )
		{
			m_brokerURL = scheme + url;
		}
		else
		{
			m_ctxName = url.substring( index );
			m_brokerURL = scheme + url.substring( 0, index);
		}
	}
}
