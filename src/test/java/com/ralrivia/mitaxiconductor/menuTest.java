/*
 * Starts menu with the launcher intent from the manifest and checks its screen, its store and its
 * driver button. The banner test walks the pager page by page because pages are built only when
 * shown or next to the one shown.
 */
package com.ralrivia.mitaxiconductor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start screen as the manifest launches it (jobs 1 and 3). */
@RunWith(RobolectricTestRunner.class)
public class menuTest {

	private ActivityController<menu> iniciar() {
		Application app = RuntimeEnvironment.getApplication();
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs the activity through create, start and resume, so the screen is fully laid
		// out.
		return Robolectric.buildActivity(menu.class, lanzador).setup();
	}

	@Test
	public void muestraTituloBannersYEstado() {
		ActivityController<menu> controlador = iniciar();
		menu pantalla = controlador.get();

		assertEquals("MI TAXI", ((TextView) pantalla.findViewById(R.id.tvNombreApp)).getText().toString());
		ViewPager pager = (ViewPager) pantalla.findViewById(R.id.pagerBanner);
		assertEquals(3, pager.getAdapter().getCount());
		int[] imagenes = {R.mipmap.relog, R.mipmap.slider2, R.mipmap.slider3};
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i, false);
			// Idling the main looper runs the pending fragment transaction, so the page's view
			// exists before it is read.
			shadowOf(pantalla.getMainLooper()).idle();
			ViewGroup pagina = (ViewGroup) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
			// The test expects the fragment's view to be a container whose first child is the
			// ImageView made in vista_banner.
			ImageView banner = (ImageView) pagina.getChildAt(0);
			assertEquals(imagenes[i], shadowOf(banner.getDrawable()).getCreatedFromResId());
		}

		BaseDatos bd = new BaseDatos(pantalla).open();
		assertEquals(1, bd.CargarEstadoApp().getCount());
		// After 0 is written, tearing the screen down must still leave one row, now holding 1, so
		// the state is replaced, not appended.
		bd.CrearEstadoApp("0");
		controlador.pause().stop().destroy();
		Cursor estado = bd.CargarEstadoApp();
		assertEquals(1, estado.getCount());
		estado.moveToFirst();
		assertEquals("1", estado.getString(0));
	}

	@Test
	public void btnTaxistaEsperaElRegistroYAbreElLogin() {
		menu pantalla = iniciar().get();

		pantalla.findViewById(R.id.btnTaxista).performClick();
		// With no device row stored, the button answers with a toast.
		assertEquals("Registrando dispositivo", ShadowToast.getTextOfLatestToast());

		new BaseDatos(pantalla).open().CrearDispositivo("token", "imei");
		pantalla.findViewById(R.id.btnTaxista).performClick();
		assertEquals(taxista.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
	}
}
