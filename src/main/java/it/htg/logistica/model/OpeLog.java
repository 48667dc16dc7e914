/*
 * Top-level holder of a list of L_1 entries, null until setL_1 is called, whose toString nests
 * each entry's own text.
 */
package it.htg.logistica.model;

import java.util.List;

public class OpeLog {

    List<L_1> L_1 = null;

    public String toString(){
        return "L_1{" +
                "L_1=" + L_1 +
                '}';
    }


    public List<L_1> getL_1() {
        return L_1;
    }

    public void setL_1(List<L_1> l_1) {
        L_1 = l_1;
    }
}
