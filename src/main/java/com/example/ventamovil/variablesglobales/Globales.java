/*
 * Public static fields hold mutable values readable and writable from anywhere.
 */
package com.example.ventamovil.variablesglobales;

public class Globales {
    public static int IdUsuario;
    public static int IdRecepcion = 0;
    public static double Pago = 0;

    /**
     * Null until something assigns it.
     */
    public static String NTienda;
}
