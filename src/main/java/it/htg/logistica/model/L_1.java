/*
 * Plain mutable container of three strings and a nested list of L_2 entries, built with the
 * default constructor and filled through setters. It is not Parcelable, and its toString prints
 * every field, including the list.
 */
package it.htg.logistica.model;

import java.util.List;

public class L_1 {

    String E_101;
    String E_102;
    String E_103;
    /**
     * Stays null until setL_2 is called, so callers of getL_2 must handle null and not only an
     * empty list.
     */
    List<L_2> L_2 = null;

    /**
     * The list part uses List.toString, which calls each L_2 element's toString.
     */
    public String toString(){
        return "L_1{" +
                "E_101='" + E_101 + '\'' +
                ", E_102='" + E_102 + '\'' +
                ", E_103='" + E_103 + '\'' +
                ", L_2=" + L_2 +
                '}';
    }

    public String getE_101() {
        return E_101;
    }

    public String getE_102() {
        return E_102;
    }

    public String getE_103() {
        return E_103;
    }

    public List<L_2> getL_2() {
        return L_2;
    }

    public void setE_101(String e_101) {
        E_101 = e_101;
    }

    public void setE_102(String e_102) {
        E_102 = e_102;
    }

    public void setE_103(String e_103) {
        E_103 = e_103;
    }

    public void setL_2(List<L_2> l_2) {
        L_2 = l_2;
    }
}
