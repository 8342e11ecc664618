package com.phaos.crypto;

/**
 * Stand-in for the com.phaos crypto toolkit, which can't be had here; done through the JDK's own crypto.
 * The base of the ciphers (AES).
 */
public abstract class Cipher
{
}
