/*
 * An activity with no logic of its own that carries one process-wide flag for other classes.
 */
package com.ralrivia.mitaxiconductor;

import android.app.Activity;

/**
 * The driver's home, opened by taxista after login. GCMIntentService sets valida_servicio to 1 when
 * the client ends the service.
 */
public class taxista_home extends Activity {
	public static int valida_servicio = 0;
}
