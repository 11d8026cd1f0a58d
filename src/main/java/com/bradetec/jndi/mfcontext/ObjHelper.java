package com.bradetec.jndi.mfcontext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.naming.NamingException;

final class ObjHelper 
{
    private ObjHelper()	{ }		// DO NOT instantiate this class

    /**
     * Helper function to return the deserialized representation of a byte array.
     */
    static Object deserializeObject( byte[] bytes ) throws NamingException 
	{
		try 
		{
			ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( bytes ) );

			try 
			{
				return in.readObject(); // reconstruct object
			}
			catch( ClassNotFoundException cnfe ) 
			{
          		NamingException ne = new NamingException();
				ne.setRootCause( cnfe );
			 	throw ne;
			} 
			finally 
			{
				in.close();
			}
		}
		catch( IOException ioe ) 
		{
          	NamingException ne = new NamingException();
			ne.setRootCause( ioe );
		 	throw ne;
		}
	}

    /**
     * Helper function to return the serialized representation of an object.
     */
    static byte[] serializeObject( Object obj ) throws NamingException 
	{
		try 
		{
			ByteArrayOutputStream out_byte = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream( out_byte );

			out.writeObject( obj ); // works only for serial or external

			out.close();
			return out_byte.toByteArray();

		}
		catch( IOException ioe ) 
		{
          	NamingException ne = new NamingException();
			ne.setRootCause( ioe );
		 	throw ne;
		}
	}
}
