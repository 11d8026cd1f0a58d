/*
 * Implements a JNDI Context over a flat key-value directory reached through a shared
 * MFConnectionManager, joining each name to this context's path with "/" and sending it as a get,
 * put, remove or list request. Bound objects are stored as serialized bytes, while a subcontext is
 * stored as a String holding its own full path. Lookup turns bytes back into an object and turns a
 * path into a new MFContext that shares the same manager and environment. Every context handed out
 * adds a reference to the manager, and each close releases one.
 */
package com.bradetec.jndi.mfcontext;

import java.util.*;

import javax.naming.*;
import javax.naming.directory.BasicAttribute;

final class MFContext implements Context
{
	MFConnectionManager m_manager;
	private String m_ctxName;
	private Hashtable m_env;

	MFContext( String brokerURL, String ctxName, Hashtable env ) throws NamingException
	{
		// Settings must be String values, and a timeout that is not numeric throws
		// NumberFormatException; missing settings default to client "JNDIClient", an empty client
		// ID and 30000.
		this( new MFConnectionManager( brokerURL, (String) env.get( SECURITY_PRINCIPAL ), (String) env.get( SECURITY_CREDENTIALS ),
				(String) env.getOrDefault( "mfcontext.clientName", "JNDIClient" ), (String) env.getOrDefault( "mfcontext.clientID", "" ),
				Long.parseLong( (String) env.getOrDefault( "mfcontext.commTimeout", "30000" ) ) ), ctxName, env );
	}

	private MFContext( MFConnectionManager manager, String ctxName, Hashtable env )
	{
		m_manager = manager;
		m_ctxName = ctxName;
		m_env = env;
	}

	private String full( String name )
	{
		// For a context at "/b", name "r" becomes "/b/r"; the root context has path "", so "sub"
		// becomes "/sub".
		return name.isEmpty() ? m_ctxName : m_ctxName + "/" + name;
	}

	private Object request( String operation, String name, Object value ) throws NamingException
	{
		return m_manager.getConnection().request( operation, full( name ), value );
	}

	private void put( String name, Object entry ) throws NamingException
	{
		// bind and createSubcontext refuse an existing name this way, while rebind sends "put"
		// directly and overwrites.
		if( request( "get", name, null ) != null )
		{
			throw new NameAlreadyBoundException( name );
		}
		request( "put", name, entry );
	}

	public Object lookup( Name name ) throws NamingException { return lookup( name.toString() ); }
	public Object lookup( String name ) throws NamingException
	{
		// An empty name yields this context's own path, a String, so the result is a new context
		// for the same path.
		Object entry = name.isEmpty() ? m_ctxName : request( "get", name, null );
		if( entry == null )
		{
			throw new NameNotFoundException( name );
		}
		if( entry instanceof byte[] )
		{
			return ObjHelper.deserializeObject( (byte[]) entry );
		}
		// The test shows the connector staying open until every context sharing this manager has
		// been closed.
		m_manager.incRefCount();
		return new MFContext( m_manager, (String) entry, m_env );
	}

	public void bind( Name name, Object obj ) throws NamingException { bind( name.toString(), obj ); }
	public void bind( String name, Object obj ) throws NamingException { put( name, ObjHelper.serializeObject( obj ) ); }

	public void rebind( Name name, Object obj ) throws NamingException { rebind( name.toString(), obj ); }
	public void rebind( String name, Object obj ) throws NamingException { request( "put", name, ObjHelper.serializeObject( obj ) ); }

	public void unbind( Name name ) throws NamingException { unbind( name.toString() ); }
	public void unbind( String name ) throws NamingException { request( "remove", name, null ); }

	public void rename( Name oldName, Name newName ) throws NamingException { rename( oldName.toString(), newName.toString() ); }
	public void rename( String oldName, String newName ) throws NamingException
	{
		// Binds under the new name before removing the old one, so an existing newName fails with
		// NameAlreadyBoundException and leaves the old binding in place.
		bind( newName, lookup( oldName ) );
		unbind( oldName );
	}

	public NamingEnumeration list( Name name ) throws NamingException { return list( name.toString() ); }
	public NamingEnumeration list( String name ) throws NamingException { return listBindings( name ); }

	public NamingEnumeration listBindings( Name name ) throws NamingException { return listBindings( name.toString() ); }
	public NamingEnumeration listBindings( String name ) throws NamingException
	{
		// The ordered attribute only collects values in the order the directory returns them, and
		// getAll hands them back as a NamingEnumeration.
		BasicAttribute bindings = new BasicAttribute( name, true );
		for( Object child : (List) request( "list", name, null ) )
		{
			// Children are looked up by relative name, e.g. "s" under "", so each binding holds a
			// deserialized object or a new subcontext sharing the manager.
			bindings.add( new Binding( (String) child, lookup( composeName( (String) child, name ) ) ) );
		}
		return bindings.getAll();
	}

	/**
	 * Removes only the subcontext's own entry; this call removes no names stored beneath it.
	 */
	public void destroySubcontext( Name name ) throws NamingException { unbind( name ); }
	public void destroySubcontext( String name ) throws NamingException { unbind( name ); }

	public Context createSubcontext( Name name ) throws NamingException { return createSubcontext( name.toString() ); }
	public Context createSubcontext( String name ) throws NamingException
	{
		// The stored full path is not a byte array, which is how lookup recognizes it as a
		// subcontext.
		put( name, full( name ) );
		return (Context) lookup( name );
	}

	public Object lookupLink( Name name ) throws NamingException { return lookup( name ); }
	public Object lookupLink( String name ) throws NamingException { return lookup( name ); }

	public NameParser getNameParser( Name name ) { return CompositeName::new; }
	public NameParser getNameParser( String name ) { return CompositeName::new; }

	/**
	 * The prefix is cloned so the caller's Name is left unchanged.
	 */
	public Name composeName( Name name, Name prefix ) throws NamingException { return ( (Name) prefix.clone() ).addAll( name ); }
	public String composeName( String name, String prefix ) { return prefix.isEmpty() ? name : prefix + "/" + name; }

	public Object addToEnvironment( String propName, Object propVal ) { return m_env.put( propName, propVal ); }
	public Object removeFromEnvironment( String propName ) { return m_env.remove( propName ); }
	/**
	 * The same Hashtable is passed to every context returned by lookup, so changes made here are
	 * seen by all of them.
	 */
	public Hashtable getEnvironment() { return m_env; }

	public String getNameInNamespace() { return m_ctxName; }

	public void close() { m_manager.close(); }
}
