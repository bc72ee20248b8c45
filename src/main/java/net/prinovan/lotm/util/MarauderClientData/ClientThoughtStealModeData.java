/*
 * Client-side static mode number shared across the client, starting at 0.
 */
package net.prinovan.lotm.util.MarauderClientData;

public class ClientThoughtStealModeData {

        public static int mode = 0;
}
