/*
 * Drives MFContext end to end through InitialContext, with the accepted user and password set in
 * the "broker.users" system property. The first test covers paths taken from the provider URL, bad
 * credentials, bind conflicts, rename, list and unbind. The second covers subcontexts, recovery
 * after the connector is closed, and the shared connection closing only after the last context is
 * closed.
 */
package com.bradetec.jndi.mfcontext;

import static org.junit.Assert.*;

import java.util.*;

import javax.naming.*;

import org.junit.Test;

public class MFContextTest
{
	static Context open( String url, String password ) throws NamingException
	{
		System.setProperty( "broker.users", "ann:pw" );
		return new InitialContext( new Hashtable( Map.of( Context.INITIAL_CONTEXT_FACTORY, MFContextFactory.class.getName(),
			Context.PROVIDER_URL, url, Context.SECURITY_PRINCIPAL, "ann", Context.SECURITY_CREDENTIALS, password ) ) );
	}

	@Test
	public void openBindLookupRenameListUnbind() throws Exception
	{
		Context ctx = (Context) open( "tcp://localhost:2506/b", "pw" ).lookup( "" );
		assertEquals( "/b", ctx.getNameInNamespace() );
		assertEquals( "", open( "localhost:2506", "pw" ).getNameInNamespace() );
		assertThrows( AuthenticationException.class, () -> open( "", "bad" ) );
		ctx.bind( "r", 1 );
		assertThrows( NameAlreadyBoundException.class, () -> ctx.bind( "r", 2 ) );
		// A plain Object cannot be serialized, so the bind fails with a NamingException.
		assertThrows( NamingException.class, () -> ctx.bind( "x", new Object() ) );
		ctx.rebind( "r", 3 );
		ctx.rename( "r", "s" );
		// list gives Bindings printed as name, class and value, and after the rename only "s" is
		// left.
		assertEquals( "[s: java.lang.Integer:3]", Collections.list( ctx.list( "" ) ).toString() );
		ctx.unbind( "s" );
		assertThrows( NameNotFoundException.class, () -> ctx.lookup( "s" ) );
	}

	@Test
	public void subcontextsAndLostConnection() throws Exception
	{
		Context root = open( "", "pw" );
		Context sub = root.createSubcontext( "sub" );
		MFConnectionManager manager = ( (MFContext) sub ).m_manager;
		sub.bind( "q", 1 );
		// Both contexts map "sub/q" and sub's "q" to the same directory key "/sub/q".
		assertEquals( 1, root.lookup( "sub/q" ) );
		// Closing the connector behind the manager makes the next request fail; the retry after it
		// reconnects and succeeds.
		manager.getConnector().close();
		assertNotNull( assertThrows( CommunicationException.class, () -> root.destroySubcontext( "sub" ) ).getRootCause() );
		root.destroySubcontext( "sub" );
		assertFalse( root.list( "" ).hasMore() );
		// sub and root share one manager, so the connector survives the first close and is gone
		// after the second.
		sub.close();
		assertNotNull( manager.getConnector() );
		root.close();
		assertNull( manager.getConnector() );
	}
}
