/*
 * Checks the local store in one pass: services need a token, deleting services leaves clients, and
 * a driver's state changes only through its own id.
 */
package com.ralrivia.mitaxiconductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store's rules that the jobs rest on (job 6). */
@RunWith(RobolectricTestRunner.class)
public class BaseDatosTest {

	@Test
	public void creaCargaEliminaYActualiza() {
		BaseDatos bd = new BaseDatos(RuntimeEnvironment.getApplication()).open();

		// The test expects a null token to be refused with -1 and nothing stored.
		assertEquals(-1, bd.CrearServicio("1", "4.6", "-74.0", "9", null, "Calle 1"));
		assertTrue(bd.CrearServicio("1", "4.6", "-74.0", "9", "tok", "Calle 1") > 0);
		assertTrue(bd.CrearCliente("1", "Luis", "luis@example.com", "300") > 0);
		assertEquals(1, bd.CargarServicio().getCount());
		bd.EliminarServicio();
		assertEquals(0, bd.CargarServicio().getCount());
		assertEquals(1, bd.CargarCliente().getCount());

		bd.CrearTaxista("7", "Ana", "Rojas", "300", "foto", "ana@example.com", "12", "ABC123", "2014",
						"1", "tok", "imei", "1", "Economico", "5000");
		// Neither null nor the value given in seventh place matches; only the first argument of
		// CrearTaxista, here 7, selects the row.
		assertFalse(bd.ActualizarTaxista(null, "0"));
		assertFalse(bd.ActualizarTaxista("12", "0"));
		assertTrue(bd.ActualizarTaxista("7", "0"));
		Cursor taxista = bd.CargarTaxista();
		taxista.moveToFirst();
		assertEquals("0", taxista.getString(taxista.getColumnIndex(BaseDatos.taxi_estado)));

		bd.close();
	}
}
