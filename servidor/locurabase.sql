-- The store's MySQL database locurabase, in the plainest form the app reads and writes,
-- with a few sample rows for store 2000. Loaded by iniciar.sh (it starts the database afresh).
DROP DATABASE IF EXISTS locurabase;
CREATE DATABASE locurabase;
USE locurabase;

CREATE TABLE dqtiendas (DQNo_Tienda INT PRIMARY KEY);
CREATE TABLE dqusuarios (LU_IdUsuario INT PRIMARY KEY, LU_Nombre VARCHAR(80), LU_Usuario VARCHAR(40),
  LU_Contrasena VARCHAR(40), LU_Tienda INT);
CREATE TABLE clproveedores (CLP_ID INT PRIMARY KEY, CLP_ProvSandalia INT DEFAULT 0);
CREATE TABLE DQProductos (DQCodigo VARCHAR(30) PRIMARY KEY, DQDescripcion VARCHAR(120), DQEmpaque INT,
  DQCosto DECIMAL(12,2), DQPrecioRuta DECIMAL(12,2), DQId_Prov INT);
CREATE TABLE DQInventarios (DI_Codigo VARCHAR(30), DId_Tienda INT, PRIMARY KEY (DI_Codigo, DId_Tienda));
CREATE TABLE DQGastos_Tipos (DGBT_Id INT PRIMARY KEY, DGBT_Descripcion VARCHAR(80), DGBT_Status INT);
CREATE TABLE DQGastos_TipoComprobante (DGTC_Id INT PRIMARY KEY, DGTC_Descripcion VARCHAR(80));
CREATE TABLE dqventas_act (DV_Id INT AUTO_INCREMENT PRIMARY KEY, DV_NVenta INT, DV_Consec INT, DV_FecVen DATETIME,
  DV_Cant INT, DV_Codigo VARCHAR(30), DV_Descuento DECIMAL(12,2), DV_Precio DECIMAL(12,2), DV_Cli INT,
  DV_Importe DECIMAL(12,2), DV_SubT DECIMAL(12,2), DV_Descue DECIMAL(12,2), DV_Total DECIMAL(12,2), DV_Usu INT,
  DV_Maquina VARCHAR(80), DV_Efectivo DECIMAL(12,2), DV_Tarjeta DECIMAL(12,2), DV_FecReg DATETIME,
  DV_Cambio DECIMAL(12,2), DV_Ganancia DECIMAL(12,2), DV_Id_ClienteMAyoreo INT, DV_CostoAct DECIMAL(12,2),
  DV_VentaReal DECIMAL(12,2));
CREATE TABLE DQGastos (DG_Id INT AUTO_INCREMENT PRIMARY KEY, DG_Descripcion VARCHAR(200), DG_Fecha DATE,
  DG_Monto DECIMAL(12,2), DG_Folio VARCHAR(40), DG_Usuario INT, DG_ClvMaq VARCHAR(40), DG_Tienda INT,
  DG_FecCarga DATETIME, DG_TipoGastos INT, DG_TipoComprobante INT, DG_FechaCaptura DATETIME);
CREATE TABLE CLCortesFinales (ClCo_Id INT AUTO_INCREMENT PRIMARY KEY, ClCo_IdUsuario INT, ClCo_Fecha DATE,
  ClCo_Monto DECIMAL(12,2), ClCo_Observaciones VARCHAR(200), ClCo_Maquina VARCHAR(80), ClCo_Tienda INT,
  ClCo_MontoInicial DECIMAL(12,2));
CREATE TABLE DQTraspasos (DTr_Id INT PRIMARY KEY, DTr_FecReg DATETIME, DTr_Status INT, DTr_TieDest INT);
CREATE TABLE DQTraspasos_det (DTrd_IdTras INT, DTrd_Codigo VARCHAR(30), DTrd_CantEnv INT);

DELIMITER //
-- Registers a reception: the transfer is marked received (status 3) and its id is returned.
CREATE PROCEDURE RecepcionMercaAndroid(IN IdTraspaso INT)
BEGIN
  UPDATE DQTraspasos SET DTr_Status = 3 WHERE DTr_Id = IdTraspaso;
  SELECT DTr_Id, DTr_Status FROM DQTraspasos WHERE DTr_Id = IdTraspaso;
END //
DELIMITER ;

INSERT INTO dqtiendas VALUES (2000);
INSERT INTO dqusuarios VALUES (7, 'Vendedor de ruta', 'ruta', '1234', 2000), (3, 'Supervisor', 'super', '4321', 1000),
  (9, 'Otra tienda', 'otra', '9999', 3000);
INSERT INTO clproveedores VALUES (1, 0), (2, 1);
INSERT INTO DQProductos VALUES ('7501001', 'REFRESCO COLA 600ML', 24, 9.50, 12.00, 1),
  ('7502002', 'SANDALIA PLAYA', 6, 40.00, 55.00, 2), ('7503003', 'GALLETAS SURTIDAS', 12, 15.00, 20.00, 1);
INSERT INTO DQInventarios VALUES ('7501001', 2000), ('7502002', 2000), ('7503003', 3000);
INSERT INTO DQGastos_Tipos VALUES (1, 'GASOLINA', 1), (2, 'COMIDA', 1), (3, 'YA NO SE USA', 0);
INSERT INTO DQGastos_TipoComprobante VALUES (1, 'FACTURA'), (2, 'NOTA');
INSERT INTO DQTraspasos VALUES (15, '2026-12-01 10:00:00', 1, 2000), (16, '2026-11-20 09:00:00', 3, 2000),
  (17, '2026-12-01 11:00:00', 1, 3000);
INSERT INTO DQTraspasos_det VALUES (15, '7501001', 48), (15, '7502002', 12);

CREATE USER IF NOT EXISTS 'UserR'@'localhost' IDENTIFIED BY 'YOUR_DB_PASSWORD';
CREATE USER IF NOT EXISTS 'UserR'@'127.0.0.1' IDENTIFIED BY 'YOUR_DB_PASSWORD';
GRANT ALL PRIVILEGES ON locurabase.* TO 'UserR'@'localhost';
GRANT ALL PRIVILEGES ON locurabase.* TO 'UserR'@'127.0.0.1';
