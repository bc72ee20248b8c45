/*
 * Client-side static flag named misdirected, false until something sets it.
 */
package net.prinovan.lotm.util.MarauderClientData;

public class ClientMisdirectionData {
    public static boolean misdirected = false;
}
