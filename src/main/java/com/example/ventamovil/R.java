package com.example.ventamovil;

public final class R {

    private R() {
    }

    public static final class color {
        public static int Rojito = 2131034112;
        public static int black = 2131034146;
        public static int ic_launcher_background = 2131034209;
        public static int white = 2131034888;

        private color() {
        }
    }

    public static final class drawable {
        public static int baseline_menu_24 = 2131165306;
        public static int baseline_menu_open_24 = 2131165307;
        public static int baseline_point_of_sale_24 = 2131165308;
        public static int ic_launcher_background = 2131165332;
        public static int ic_launcher_foreground = 2131165333;
        public static int logo = 2131165343;
        public static int logo1 = 2131165344;
        public static int mnu = 2131165366;
        public static int sprinter = 2131165418;

        private drawable() {
        }
    }

    public static final class id {
        public static int Btn_CFGuardar = 2131230723;
        public static int Btn_GASalir = 2131230724;
        public static int Btn_GaGuardar = 2131230725;
        public static int Btn_GuardarVenta = 2131230726;
        public static int Btn_Ingresar = 2131230727;
        public static int Cmb_GaComprobante = 2131230729;
        public static int Cmb_GaTGasto = 2131230730;
        public static int Itm_CargaVentas = 2131230732;
        public static int Itm_CargarVentas = 2131230733;
        public static int Itm_CorteFinal = 2131230734;
        public static int Itm_DescargarProductos = 2131230735;
        public static int Itm_DescargarProductos1 = 2131230736;
        public static int Itm_DescargarUsuarios = 2131230737;
        public static int Itm_Recibir = 2131230738;
        public static int Itm_RegistroGastos = 2131230739;
        public static int Itm_Reimprimir = 2131230740;
        public static int Itm_Salir1 = 2131230741;
        public static int LblNoEnvio = 2131230742;
        public static int Lbl_Codigo = 2131230743;
        public static int Lbl_GaTitulo = 2131230744;
        public static int Lbl_NoArts = 2131230745;
        public static int Lbl_NoPrecTotal = 2131230746;
        public static int Lbl_NoPzas = 2131230747;
        public static int Lbl_PrecTotal = 2131230748;
        public static int Lbl_TotalArts = 2131230749;
        public static int Lbl_Usuario = 2131230750;
        public static int List1 = 2131230751;
        public static int Ls_Monedas = 2131230752;
        public static int Lst_Envios = 2131230753;
        public static int Lst_RDetalle = 2131230754;
        public static int Text1 = 2131230764;
        public static int TxtBilleteoMoneda = 2131230765;
        public static int TxtCantidad = 2131230766;
        public static int TxtDiferencia = 2131230767;
        public static int TxtECodigo = 2131230768;
        public static int TxtEnviosDet = 2131230769;
        public static int TxtFecha = 2131230770;
        public static int TxtIdEnvio = 2131230771;
        public static int TxtMontoInicial = 2131230772;
        public static int TxtOculto = 2131230773;
        public static int TxtTotalEfectivo = 2131230774;
        public static int TxtTotalGastos = 2131230775;
        public static int TxtTotalVenta = 2131230776;
        public static int TxtValor = 2131230777;
        public static int Txt_Cantidad = 2131230778;
        public static int Txt_CantidadRd = 2131230779;
        public static int Txt_Codigo = 2131230780;
        public static int Txt_Codigord = 2131230781;
        public static int Txt_Descripcion = 2131230782;
        public static int Txt_GaDescri = 2131230783;
        public static int Txt_GaFecha = 2131230784;
        public static int Txt_GaFolio = 2131230785;
        public static int Txt_GaMonto = 2131230786;
        public static int Txt_Pwd = 2131230787;
        public static int Txt_Total = 2131230788;
        public static int Txt_Unitario = 2131230789;
        public static int Txt_Usuario = 2131230790;
        public static int btn_CFSalir = 2131230875;
        public static int btn_EnviosSalir = 2131230876;
        public static int btn_RGuardar = 2131230877;
        public static int btn_Salir = 2131230878;
        public static int icono_derecho = 2131230998;
        public static int icono_izquierdo = 2131230999;
        public static int imageView = 2131231004;
        public static int lbl_CFDiferencia = 2131231017;
        public static int lbl_CFGastosT = 2131231018;
        public static int lbl_CFMontoInicial = 2131231019;
        public static int lbl_CFTotales3 = 2131231020;
        public static int lbl_CFVentaT = 2131231021;
        public static int lbl_Contrasena = 2131231022;
        public static int lbl_CorteInicial = 2131231023;
        public static int lbl_GaDescri = 2131231024;
        public static int lbl_GaFecha = 2131231025;
        public static int lbl_GaFolio = 2131231026;
        public static int lbl_GaImporte = 2131231027;
        public static int lbl_GaTComprobante = 2131231028;
        public static int lbl_GaTGasto = 2131231029;
        public static int lbl_RNoArts = 2131231030;
        public static int lbl_RNoPzas = 2131231031;
        public static int lbl_RTotalPzas = 2131231032;
        public static int lbl_TotalArts = 2131231033;
        public static int lbl_TotalPzas = 2131231034;
        public static int main = 2131231044;
        public static int textView = 2131231252;
        public static int txt_MontoInicial = 2131231281;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_corte_final = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_recepciones = 2131427358;
        public static int activity_recepciones_det = 2131427359;
        public static int activity_ventas2 = 2131427360;
        public static int barra_herramientas = 2131427361;
        public static int barra_herramientasinicial = 2131427362;
        public static int gastos_alta = 2131427379;
        public static int row_list = 2131427439;
        public static int row_monedas = 2131427440;
        public static int row_recepciones = 2131427441;
        public static int row_recepdetalle = 2131427442;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu1 = 2131558400;
        public static int menuinicial = 2131558401;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int pipedown = 2131755008;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_VentaMovil = 2131886200;
        public static int Theme_VentaMovil = 2131886709;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }
}
