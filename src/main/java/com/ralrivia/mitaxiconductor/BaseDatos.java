/*
 * Wraps a local SQLite database of five tables (cliente, servicio, dispositivo, taxista and
 * estado_app) whose columns are all non-null text. open() must run before any other method: it
 * builds the SQLiteOpenHelper subclass, which creates the tables on first use, and stores the
 * writable handle in bd1, which every Crear, Cargar, Eliminar and Actualizar method uses until
 * close(). Each table has an insert, a query that returns all rows with no filter or ordering, and
 * a delete of all rows. Only taxista has an update, keyed on conductor_id. GCMIntentService and
 * menu either delete before inserting or insert only into an empty table, so servicio, dispositivo
 * and estado_app each hold a single current row.
 */
package com.ralrivia.mitaxiconductor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BaseDatos
{
	/**
	 * Set by open() and closed by close(). A new helper is built on every open().
	 */
	private DatabaseHelper mBdHelper;
	/**
	 * Null until open() runs, so calling any data method before open() fails.
	 */
	private SQLiteDatabase bd1;

	//---------------------------------------------------------

	// Configuración
	public static final String NombreBD = "bdtaxtel";
	/**
	 * The helper compares this with the version stored in the file. Raising it makes onUpgrade
	 * drop every table and recreate it empty.
	 */
	public static final int VersionBD = 1;
	
	//Datos de la tabla estado de aplicacion
	public static final String tablaEstadoApp = "estado_app";
	//Campos
	public static final String estado_app = "estado_app";

	//---------------------------------------------------------
	
	//Datos de la tabla cliente
	public static final String tablaCliente= "cliente";
	
	//Campos
	public static final String cliente_id = "cliente_id";
	public static final String cliente_nombre = "cliente_nombre";
	public static final String cliente_correo = "cliente_correo";
	public static final String cliente_telefono = "cliente_telefono";
	
	//---------------------------------------------------------
	
	//Datos de la tabla servicio
	public static final String tablaServicio = "servicio";
	
	//Campos
    public static final String cliente_latitud = "cliente_latitud";
    /**
     * The servicio table also reuses cliente_id from the cliente block as its first column.
     * Coordinates are stored as text, like every other column.
     */
    public static final String cliente_longitud = "cliente_longitud";
    public static final String servicio_id = "servicio_id";
    public static final String cliente_token = "cliente_token";
    public static final String cliente_direccion = "cliente_direccion";
    
    //---------------------------------------------------------
        
     //Datos de la tabla dispositivo
 	public static final String tablaDispositivo = "dispositivo";
 	
 	//Campos
    public static final String dispositivo_token = "dispositivo_token";
    public static final String dispositivo_dispositivo = "dispositivo_dispositivo";
    
   //-------------------------------------------------------------- 
 	
 	//Datos de la tabla taxista
 	public static final String tablaTaxista = "taxista";
	
	//Campos
    public static final String conductor_id = "conductor_id";
    public static final String conductor_nombre = "conductor_nombre";
    public static final String conductor_apellido = "conductor_apellido";
    public static final String conductor_celular = "conductor_celular";
    public static final String conductor_foto = "conductor_foto";
    public static final String conductor_correo = "conductor_correo";
    public static final String taxi_id = "taxi_id";
    public static final String taxi_placa = "taxi_placa";
    public static final String taxi_modelo = "taxi_modelo";
    public static final String tipo_id = "tipo_id";
    public static final String taxi_token = "taxi_token";
    public static final String taxi_dispositivo = "taxi_dispositivo";
    public static final String taxi_estado = "taxi_estado";
    public static final String tipo_nombre = "tipo_nombre";
    public static final String tipo_costo = "tipo_costo";
    
	//--------------------------------------------------------------
	
	private final Context mCtx;
	/**
	 * Used only as the log tag in onUpgrade.
	 */
	public static final String TAG = "BaseDatos";

	
	//--------------------------------------------------------------
	
	//Creacion de  Tabla Estado app
	private static final String bdestado_app = "create table " + tablaEstadoApp + " ("
			+ estado_app + " text not null)";
		
	
	//--------------------------------------------------------------
	
	//Creacion de Tabla Cliente
	private static final String bdcliente = "create table " + tablaCliente + " ("
			+ cliente_id + " text not null, "
			+ cliente_nombre + " text not null, "
			+ cliente_correo + " text not null, "
			+ cliente_telefono + " text not null)";
	
	//--------------------------------------------------------------
	
	//Creacion de Tabla Servicio Taxista
	private static final String bdservicio = "create table " + tablaServicio + " ("
				+ cliente_id + " text not null, "
				+ cliente_latitud + " text not null, "
				+ cliente_longitud + " text not null, "
				+ servicio_id + " text not null, "
				+ cliente_token + " text not null, "
				+ cliente_direccion + " text not null)";
	
	//---------------------------------------------------------	
	
	//Creacion de Tabla Dispositivo
		private static final String bddispositivo = "create table " + tablaDispositivo + " ("
		+ dispositivo_token+ " text not null, "
		+ dispositivo_dispositivo + " text not null)";
	//---------------------------------------------------------
        
    //Creacion de Tabla Taxista
 	private static final String bdtaxista = "create table " + tablaTaxista + " ("
 						+ conductor_id + " text not null, "
 				        + conductor_nombre + " text not null, "
 				        + conductor_apellido + " text not null, "
 				        + conductor_celular + " text not null, "
 				        + conductor_foto + " text not null, "
 				        + conductor_correo + " text not null, "
 				        + taxi_id + " text not null, "
 				        + taxi_placa + " text not null, "
 				        + taxi_modelo + " text not null, "
 				        + tipo_id + " text not null, "
 				        + taxi_token + " text not null, "
 				        + taxi_dispositivo + " text not null, "
 				        + taxi_estado + " text not null, "
 				        + tipo_nombre + " text not null, "
 				        + tipo_costo + " text not null)";
		
	/**
	 * Only keeps the context. No database is touched until open().
	 */
	public BaseDatos(Context ctx){
		mCtx = ctx;
	}
	
	//--------------------------------------------------------------	
	
	// Abrir la Base de Datos
	public BaseDatos open() throws SQLException
	{
		// getWritableDatabase creates the file and calls onCreate on first use, or calls onUpgrade
		// when VersionBD is higher than the stored version.
		mBdHelper = new DatabaseHelper(mCtx);
		bd1 = mBdHelper.getWritableDatabase();
		return this;
	}
	
	// Cerrar la Base de Datos
	public void close()
	{
		mBdHelper.close();
	}
	
    public long CrearEstadoApp(String est)
    {
            ContentValues Datos = new ContentValues();
            Datos.put(estado_app, est);
            
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. For
            // example, a null est breaks the not null constraint and yields -1.
            return bd1.insert(tablaEstadoApp, null, Datos);
    }
    
    public Cursor CargarEstadoApp()
    {
            // Returns every row in storage order. The caller must close the cursor.
            return bd1.query(tablaEstadoApp, new String[] {estado_app}, null, null, null, null, null);
    }
    
    public void EliminarEstadoApp()
	{
		// Removes all rows and keeps the table.
		bd1.execSQL("DELETE FROM 'main'.'"+tablaEstadoApp+"'");
	}
    
    
    //--------------------------------------------------------------
    
    public long CrearCliente(String id, String nombre, String correo, String telefono)
    {
    		ContentValues Datos = new ContentValues();
            Datos.put(cliente_id, id);
            Datos.put(cliente_nombre, nombre);
            Datos.put(cliente_correo, correo);
            Datos.put(cliente_telefono, telefono);
            
            return bd1.insert(tablaCliente, null, Datos);
    }
    
    public Cursor CargarCliente()
    {
            // The cursor's column indices follow this projection: cliente_id is 0 and
            // cliente_telefono is 3.
            return bd1.query(tablaCliente, new String[] {cliente_id, cliente_nombre, cliente_correo, cliente_telefono}, null, null, null, null, null);
    }
    
    public void EliminarCliente()
	{
		bd1.execSQL("DELETE FROM 'main'.'"+tablaCliente+"'");
	}
    
  //--------------------------------------------------------------
    
    public long CrearServicio(String cliente, String lat, String lng, String id, String tok, String direc)
    {
            ContentValues Datos = new ContentValues();
            Datos.put(cliente_id, cliente);
            Datos.put(cliente_latitud, lat);
            Datos.put(cliente_longitud, lng);
            Datos.put(servicio_id, id);
            Datos.put(cliente_token, tok);
            Datos.put(cliente_direccion, direc);
            
            return bd1.insert(tablaServicio, null, Datos);
    }
    
    public Cursor CargarServicio()
    {
            // Indices run from cliente_id at 0 to cliente_direccion at 5, following this
            // projection.
            return bd1.query(tablaServicio, new String[] {cliente_id, cliente_latitud, cliente_longitud, servicio_id, cliente_token, 
            		cliente_direccion}, null, null, null, null, null);
    }
    
    public void EliminarServicio()
	{
		bd1.execSQL("DELETE FROM 'main'.'"+tablaServicio+"'");
	}

    
  //--------------------------------------------------------------
    
    public long CrearDispositivo(String token, String dispositivo)
    {
            ContentValues Datos = new ContentValues();
            Datos.put(dispositivo_token, token);
            Datos.put(dispositivo_dispositivo, dispositivo);
            return bd1.insert(tablaDispositivo, null, Datos);
    }
    
    public Cursor CargarDispositivo()
    {
            return bd1.query(tablaDispositivo, new String[] {dispositivo_token, dispositivo_dispositivo}, null, null, null, null, null);
    }
    
    public void EliminarDispositivo()
	{
		bd1.execSQL("DELETE FROM 'main'.'"+tablaDispositivo+"'");
	}

  //--------------------------------------------------------------
    
    public long CrearTaxista(String cond_id, String cond_nombre, String cond_apellido, String cond_celular, 
    						 String cond_foto, String cond_correo, String tax_id, String tax_placa, 
    						 String tax_modelo, String ti_id, String tax_token, String tax_dispositivo, String
    						 tax_estado, String ti_nombre, String ti_costo)
    {
            ContentValues Datos = new ContentValues();
            Datos.put(conductor_id, cond_id);
            Datos.put(conductor_nombre, cond_nombre);
            Datos.put(conductor_apellido, cond_apellido);
            Datos.put(conductor_celular, cond_celular);
            Datos.put(conductor_foto, cond_foto);
            Datos.put(conductor_correo, cond_correo);
            Datos.put(taxi_id, tax_id);
            Datos.put(taxi_placa, tax_placa);
            Datos.put(taxi_modelo, tax_modelo);
            Datos.put(tipo_id, ti_id);
            Datos.put(taxi_token, tax_token);
            Datos.put(taxi_dispositivo, tax_dispositivo);
            Datos.put(taxi_estado, tax_estado);
            Datos.put(tipo_nombre, ti_nombre);
            Datos.put(tipo_costo, ti_costo);
            
            return bd1.insert(tablaTaxista, null, Datos);
    }
    
    public Cursor CargarTaxista()
    {
            // The projection fixes the cursor indices: conductor_id is 0, taxi_id is 6,
            // taxi_estado is 12 and tipo_costo is 14.
            return bd1.query(tablaTaxista, new String[] {conductor_id, conductor_nombre, conductor_apellido, conductor_celular, 
            											 conductor_foto, conductor_correo, taxi_id, taxi_placa, taxi_modelo, 
            											 tipo_id, taxi_token, taxi_dispositivo, taxi_estado, tipo_nombre, tipo_costo}, 
            											 null, null, null, null, null);
    }
    
    public void EliminarTaxista()
	{
		bd1.execSQL("DELETE FROM 'main'.'"+tablaTaxista+"'");
	}
    
    public boolean ActualizarTaxista(String id, String estado)
    {	
    	// Un id nulo nunca coincide con ninguna fila
    	if (id == null) {
    		return false;
    	}
    	ContentValues Datos = new ContentValues();
    	Datos.put(taxi_estado, estado);
		// Sets taxi_estado on every row whose conductor_id equals id, not taxi_id. update returns
		// the number of rows changed, so the result is true when at least one row matched.
		return bd1.update(tablaTaxista, Datos, conductor_id+"=?", new String[] {id}) > 0 ;
    }
	//--------------------------------------------------------------
	
	// Clase privada para crear o abrir la Base de Datos
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * The null factory means the default cursor factory is used.
		 */
		DatabaseHelper(Context context) {
			super(context, NombreBD, null, VersionBD);
		}

		@Override
		public void onCreate(SQLiteDatabase bd1){
			// Each CREATE is in its own try, so if one table fails, the error is logged and the
			// remaining tables are still created.
			try {
				bd1.execSQL(bdcliente);
			} catch ( Exception e ) {	
					Log.d("ERROR EN LA BASE DE DATOS", e.toString());
			}
			try
			{
				bd1.execSQL(bdtaxista);
			} catch ( Exception e ) {	
					Log.d("ERROR EN LA BASE DE DATOS", e.toString());
			}
			try
			{
				bd1.execSQL(bddispositivo);
			} catch ( Exception e ) {	
					Log.d("ERROR EN LA BASE DE DATOS", e.toString());
			}
			try
			{
				bd1.execSQL(bdservicio);
			} catch ( Exception e ) {	
					Log.d("ERROR EN LA BASE DE DATOS", e.toString());
			}
			try
			{
				bd1.execSQL(bdestado_app);
			}catch ( Exception e ) {   
				Log.d("ERROR EN LA BASE DE DATOS", e.toString());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase bd1, int VersionAnterior, int VersionNueva)
		{
			Log.w(TAG, "Actualizando base de datos de la version " + VersionAnterior
					+ " a " + VersionNueva);
			// IF EXISTS lets the drop succeed even for a table that an earlier onCreate failed to
			// create. All stored data is lost.
			for (String tabla : new String[] {tablaCliente, tablaTaxista, tablaDispositivo, tablaServicio, tablaEstadoApp}) {
				bd1.execSQL("DROP TABLE IF EXISTS " + tabla);
			}
			// Recreates the five tables, empty, with the current schema.
			onCreate(bd1);
		}
	}
}
