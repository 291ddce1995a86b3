/*
 * Makes banner pages as fragments that keep only their index and, once their view is built, show
 * that entry of menu's image list.
 */
package com.ralrivia.mitaxiconductor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One banner page: shows the image of menu.listaImagenesBanner at its position.
 */
public class vista_banner extends Fragment {

	public static vista_banner newInstance(int posicion) {
		vista_banner banner = new vista_banner();
		Bundle argumentos = new Bundle();
		// The index goes in the arguments, which the system keeps when it recreates the fragment.
		argumentos.putInt("posicion", posicion);
		banner.setArguments(argumentos);
		return banner;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imagen = new ImageView(getActivity());
		imagen.setImageResource(menu.listaImagenesBanner.get(getArguments().getInt("posicion")));
		return imagen;
	}
}
