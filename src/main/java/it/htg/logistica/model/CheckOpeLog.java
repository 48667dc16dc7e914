package it.htg.logistica.model;

/**
 * Flat XML form of the operator login record: id (E_101), code (E_102), description (E_103) and
 * the seven buttons btn1 to btn7 (E_201 to E_207). The live login reads OpeLog/L_1/L_2 instead.
 */
public class CheckOpeLog {

    private String id;
    private String code;
    private String description;
    private String btn1;
    private String btn2;
    private String btn3;
    private String btn4;
    private String btn5;
    private String btn6;
    private String btn7;

    public CheckOpeLog(String id, String code, String description, String btn1, String btn2,
                       String btn3, String btn4, String btn5, String btn6, String btn7) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.btn1 = btn1;
        this.btn2 = btn2;
        this.btn3 = btn3;
        this.btn4 = btn4;
        this.btn5 = btn5;
        this.btn6 = btn6;
        this.btn7 = btn7;
    }
}
