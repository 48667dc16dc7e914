/*
 * Process-wide singleton through which screens share in-memory lists of model records (OrdRig,
 * CFOrdRig, ElencoOrdini, ElencoClienti, UbiCtn and others) plus a few flags. It keeps the
 * application context and a LogisticaDbHelper built from it. Most lists stay null until a setter
 * fills them; only getOrdRigList creates its list on demand. An atomic flag marks a colli reading
 * session: startLetturaColliSession raises it, endLetturaColliSession clears it, and callers read
 * it through isFileUploadBlocked. removeSpeColletto returns a filtered copy of a list of order
 * lines.
 */
package it.htg.logistica.manager;

import android.content.Context;

import it.htg.logistica.LogisticaApplication;
import it.htg.logistica.db.LogisticaDbHelper;
import it.htg.logistica.model.BuonoPrelievoOrdine;
import it.htg.logistica.model.CFOrdRig;
import it.htg.logistica.model.Cfg;
import it.htg.logistica.model.CheckOpeLog;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.ElencoOrdini;
import it.htg.logistica.model.L_2;
import it.htg.logistica.model.OrdRig;
import it.htg.logistica.model.UbiCtn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BordereauManager {
    private static final String TAG = "BordereauManager";

    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static BordereauManager instance;
    private final Context context;
    private LogisticaDbHelper helper;
    private ArrayList<OrdRig> ordRigList;
    private ArrayList<CFOrdRig> cFOrdRigList;
    private ArrayList<CheckOpeLog> opeLogList;
    private ArrayList<BuonoPrelievoOrdine> buonoPrelievoOrdiniList;
    private ArrayList<L_2> L_2List;
    private ArrayList<UbiCtn> ubiCtnList;
    private ArrayList<Cfg> cfgList;
    private ArrayList<ElencoOrdini> elencoOrdiniList;
    private ArrayList<ElencoClienti> elencoClientiList;
    /**
     * Boxed Boolean starting at false; setIsbtnKicked also accepts null, which getIsbtnKicked then
     * returns.
     */
    private Boolean isbtnKicked = false;
    public String isbarcode;

    /**
     * Atomic, so a value set on one thread is seen by other threads that call isFileUploadBlocked.
     */
    private final AtomicBoolean blockFileUpload = new AtomicBoolean(false);

    private BordereauManager(Context context) {
        // Holding the application context rather than the one passed in keeps the singleton from
        // tying up a shorter-lived context.
        this.context = context.getApplicationContext();
        this.helper = new LogisticaDbHelper(this.context);
    }

    public Boolean getIsbtnKicked() {
        return isbtnKicked;
    }

    public void setIsbtnKicked(Boolean isbtnKicked) {
        this.isbtnKicked = isbtnKicked;
    }
    public boolean isFileUploadBlocked() {
        return blockFileUpload.get();
    }

    public void setFileUploadBlocked(boolean blocked) {
        blockFileUpload.set(blocked);
    }

    public void startLetturaColliSession() {
        // Must be paired with endLetturaColliSession; until that call isFileUploadBlocked keeps
        // returning true.
        setFileUploadBlocked(true);
    }

    public void endLetturaColliSession() {
        setFileUploadBlocked(false);
    }
    /**
     * Synchronized so concurrent first calls build just one instance; the first call needs
     * LogisticaApplication.getAppContext to return a context, since the constructor calls
     * getApplicationContext on it.
     */
    public static synchronized BordereauManager getInstance() {
        if (instance == null)
            instance = new BordereauManager(LogisticaApplication.getAppContext());
        return instance;
    }

    //region --- Getter/Setter

    public ArrayList<BuonoPrelievoOrdine> getBuonoPrelievoOrdiniList() {
        return buonoPrelievoOrdiniList;
    }

    public void setBuonoPrelievoOrdiniList(ArrayList<BuonoPrelievoOrdine> buonoPrelievoOrdiniList) {
        this.buonoPrelievoOrdiniList = buonoPrelievoOrdiniList;
    }

    public ArrayList<ElencoOrdini> getElencoOrdiniList() {
        return elencoOrdiniList;
    }

    public void setElencoOrdiniList(ArrayList<ElencoOrdini> elencoOrdiniList) {
        this.elencoOrdiniList = elencoOrdiniList;
    }

    public synchronized List<OrdRig> getOrdRigList() {
        if (this.ordRigList == null)
            this.ordRigList = new ArrayList<>();
        // Each call returns a new synchronized view that writes through to the same backing list,
        // so after setOrdRigList every later caller sees the replaced list.
        return Collections.synchronizedList(this.ordRigList);
    }

    public void setOrdRigList(ArrayList<OrdRig> ordRigList) {
        this.ordRigList = ordRigList;
    }

    public ArrayList<CFOrdRig> getcFOrdRigList() {
        return cFOrdRigList;
    }

    public void setcFOrdRigList(ArrayList<CFOrdRig> cFOrdRigList) {
        this.cFOrdRigList = cFOrdRigList;
    }

    public ArrayList<L_2> getL_2List() {
        return L_2List;
    }

    public void setL_2List(ArrayList<L_2> l_2List) {
        L_2List = l_2List;
    }

    public ArrayList<ElencoClienti> getElencoClientiList() {
        return elencoClientiList;
    }

    public void setElencoClientiList(ArrayList<ElencoClienti> elencoClientiList) {
        this.elencoClientiList = elencoClientiList;
    }
    public ArrayList<CheckOpeLog> getOpeLogList() {
        return opeLogList;
    }

    public void setOpeLogList(ArrayList<CheckOpeLog> opeLogList) {
        this.opeLogList = opeLogList;
    }

    public Boolean getLog() {
        return isLog;
    }

    public void setLog(Boolean aLog) {
        isLog = aLog;
    }

    public Boolean isLog = false;

    public void setCfgList(ArrayList<Cfg> cfgList) {
        this.cfgList = cfgList;
    }

    public ArrayList<UbiCtn> getUbiCtnList() {
        return ubiCtnList;
    }

    public void setUbiCtnList(ArrayList<UbiCtn> ubiCtnList) {
        this.ubiCtnList = ubiCtnList;
    }

//endregion

    public ArrayList<OrdRig> removeSpeColletto(List<OrdRig> orditem) {
        // Builds a new list holding only the lines whose id equals "NO" ignoring case, in input
        // order, leaving the input untouched. For example, ids NO, A7, no keep the first and third
        // lines. getId is called on every item, so neither the items nor their ids may be null.
        ArrayList<OrdRig> filtered = new ArrayList<>();
        for (int i = 0; i < orditem.size(); i++) {

            if(orditem.get(i).getId().equalsIgnoreCase("NO")){
                filtered.add(orditem.get(i));
            }
        }

        return filtered;
    }

}
