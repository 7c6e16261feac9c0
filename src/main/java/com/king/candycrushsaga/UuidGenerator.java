package com.king.candycrushsaga;

import java.util.UUID;

/**
 * Class to generate UUID strings
 */
public class UuidGenerator 
{

	public static String generateUuid() 
	{
        // Each call returns a new random (version 4) UUID in the standard 36-character form.
        return UUID.randomUUID().toString();
    }
}
