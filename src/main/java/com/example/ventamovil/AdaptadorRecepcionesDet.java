/*
 * Fills a detail list with a code, a product and a quantity per row, each taken from its own list
 * at the same index. The constructor takes the code list first, then product, then quantity. The
 * row count and getItem both use the product list.
 */
package com.example.ventamovil;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptadorRecepcionesDet extends BaseAdapter{
private Context Contexto2;
private int layout1;
private ArrayList<String> BProducto;
private ArrayList<String> BCantidad;
private ArrayList<String> BCodigo;
	
public AdaptadorRecepcionesDet(Context contexto2,int layout1,ArrayList<String> BCodigo,ArrayList<String> BProducto,ArrayList<String> BCantidad) {
	
	Contexto2=contexto2;
	this.layout1=layout1;
	this.BProducto=BProducto;
	this.BCantidad=BCantidad;
	this.BCodigo=BCodigo;
}
	
	@Override
	public int getCount() {
		// The count follows the product list, so the code and quantity lists must be at least as
		// long. For example, two products need indices 0 and 1 in both of the other lists.
		return BProducto.size();
	}
	
	@Override
	public Object getItem(int i) {
		
		return BProducto.get(i);
	}
	
	@Override
	public long getItemId(int i) {
	
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		
		String Prod=BProducto.get(i);
		String Canti=BCantidad.get(i);	
		String Codi=BCodigo.get(i);

		
		// These log lines trace progress through inflation and binding under the Inflar tag.
		Log.d("Inflar","Voy inflar");
		 LayoutInflater layoutInflater = LayoutInflater.from(Contexto2);
		 
		 Log.d("Inflar","Voy inflar1");
	     View v = layoutInflater.inflate(R.layout.row_recepdetalle, null);
	     
	     Log.d("Inflar","Voy inflar2");
	     TextView Text0 = v.findViewById(R.id.TxtECodigo);
	     Text0.setText(Codi.toString());
	     
	     TextView Text1 = v.findViewById(R.id.Txt_Codigord);
	     Text1.setText(Prod.toString());

	     Log.d("Inflar","Voy inflar3");
	     
	     TextView Text2 = v.findViewById(R.id.Txt_CantidadRd);
	     Text2.setText(Canti);
	     
	     Log.d("Inflar","Voy inflar4");

		return v;
	}
	
}
