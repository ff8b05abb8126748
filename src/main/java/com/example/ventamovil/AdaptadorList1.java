/*
 * Feeds a list widget with sale rows built from five parallel string lists, one entry per row. The
 * widget asks getCount for the number of rows, then calls getView for each visible position.
 * getView inflates a row layout and copies the five strings at that index into its text views. The
 * adapter keeps the caller's lists rather than copies, and each list must be at least as long as
 * the code list.
 */
package com.example.ventamovil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptadorList1 extends BaseAdapter {

	private Context Contexto;
	private int layout;
	private ArrayList<String> Codigos;
	private ArrayList<String> Productos;
	private ArrayList<String> Cantidades;
	private ArrayList<String> Unitarios;
	private ArrayList<String> Totales;
	

	public AdaptadorList1(Context contexto,int layout, ArrayList<String> codigos,
			ArrayList<String> productos,ArrayList<String> cantidades,ArrayList<String> unitarios,ArrayList<String> totales) {
		super();
		this.Contexto = contexto;
		this.layout = layout;
		this.Codigos= codigos;
		this.Productos= productos;
		this.Cantidades=cantidades;
		this.Unitarios=unitarios;
		this.Totales=totales;
	}

	@Override
	public int getCount() {
		// The row count follows the code list alone. For example, three codes give positions 0 to
		// 2, so every other list also needs an item at index 2.
		return Codigos.size();
	}

	@Override
	public Object getItem(int position) {
		return Codigos.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The id is just the position, so a row's id changes when rows shift.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		LayoutInflater layoutInflater = LayoutInflater.from(Contexto);
		View v = layoutInflater.inflate(R.layout.row_list, null);
		
		String currentCodigo = Codigos.get(position);
		String currentDescripcion = Productos.get(position);
		String currentCantidad = Cantidades.get(position);
		String currentUnitarios = Unitarios.get(position);
		String currentTotales = Totales.get(position);
		
		TextView TxtCodigo = v.findViewById(R.id.Txt_Codigo);
		TxtCodigo.setText(currentCodigo);
		
		TextView TxtDescripcion = v.findViewById(R.id.Txt_Descripcion);
		TxtDescripcion.setText(currentDescripcion);
		
		TextView TxtCantidad = v.findViewById(R.id.Txt_Cantidad);
		TxtCantidad.setText(currentCantidad);
		
		TextView TxtUnitario = v.findViewById(R.id.Txt_Unitario);
		TxtUnitario.setText(currentUnitarios);
		
		TextView TxtTotal = v.findViewById(R.id.Txt_Total);
		TxtTotal.setText(currentTotales);

		return v;
	}

}
