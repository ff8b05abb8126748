/*
 * Lists shipments, one row per entry, showing an id and a date read from two parallel lists at the
 * same position. The row count comes from the id list, so the date list needs at least that many
 * items.
 */
package com.example.ventamovil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptadorRecepciones extends BaseAdapter {
	
private Context Contexto1;
private int layout1;
private ArrayList<String> IdEnvio;
private ArrayList<String> FechaEnvio;

public AdaptadorRecepciones(Context contexto1,int layout1,ArrayList<String> IdEnvio,ArrayList<String> FechaEnvio){

	Contexto1=contexto1;
	this.layout1=layout1;
	this.IdEnvio=IdEnvio;
	this.FechaEnvio=FechaEnvio;
	
}

@Override
public int getCount() {

	return IdEnvio.size();
}

@Override
public Object getItem(int i) {

	return IdEnvio.get(i);
}

@Override
public long getItemId(int i) {

	// The item id equals the row position.
	return i;
}
		
@Override
public View getView(int i, View view, ViewGroup viewGroup) {

	 String IdEnvio1 = IdEnvio.get(i);
     String FechaEnvio1 = FechaEnvio.get(i);

     LayoutInflater layoutInflater = LayoutInflater.from(Contexto1);
     View v = layoutInflater.inflate(R.layout.row_recepciones, null);
     TextView Text1 = v.findViewById(R.id.TxtIdEnvio);
     // toString throws on a null id, while a null date is passed straight to setText.
     Text1.setText(IdEnvio1.toString());
     
     TextView Text2 = v.findViewById(R.id.TxtFecha);
     Text2.setText(FechaEnvio1);
     
 return v;

}
	
		

}
