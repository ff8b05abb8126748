/*
 * Shows one row per currency entry, taking the name, value and quantity from three parallel lists
 * at the same index. getView inflates a row layout and fills three text views with those strings.
 * The lists are kept by reference, not copied.
 */
package com.example.ventamovil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptadorMonedas extends BaseAdapter {
private Context Contexto1;
private int layout1;
private ArrayList<String> AdMoneda;
private ArrayList<String> AdValor;
private ArrayList<String> AdCantidad;
	
	public AdaptadorMonedas(Context contexto1,int layout1,ArrayList<String> AdMoneda,ArrayList<String> AdValor,ArrayList<String> AdCantidad)	{

		Contexto1=contexto1;
		this.layout1=layout1;
		this.AdMoneda=AdMoneda;
		this.AdValor=AdValor;
		this.AdCantidad=AdCantidad;
		
	}
	@Override
	public int getCount() {

		// The count comes from the currency list, so the value and quantity lists must hold at
		// least as many items or getView throws on a missing index.
		return AdMoneda.size();
	}

	@Override
	public Object getItem(int i) {
		
		return AdMoneda.get(i);
	}

	@Override
	public long getItemId(int i) {
	
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		
		 String IDMoneda = AdMoneda.get(i);
		 String IDValor = AdValor.get(i);
	     String IDCantidad = AdCantidad.get(i);

	     LayoutInflater layoutInflater = LayoutInflater.from(Contexto1);
	     View v = layoutInflater.inflate(R.layout.row_monedas, null);
	     TextView Text1 = v.findViewById(R.id.TxtBilleteoMoneda);
	     // Calling toString here throws if the currency entry is null.
	     Text1.setText(IDMoneda.toString());
	     
	     TextView Text2 = v.findViewById(R.id.TxtValor);
	     Text2.setText(IDValor);
	     
	     TextView Text3 = v.findViewById(R.id.TxtCantidad);
	     Text3.setText(IDCantidad);
	     
	     
    return v;
}
 
}
