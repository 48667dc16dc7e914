// Stand-in for the warehouse web service (shwl.aspx) the app talks to; not the real backend.
// This class computes each answer from the data and the request, and records the writes.
package it.htg.logistica.stub;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static it.htg.logistica.stub.BackendStub.json;
import static it.htg.logistica.stub.BackendStub.quoteJson;
import static it.htg.logistica.stub.BackendStub.xml;

/**
 * One method per handler named in the data's [commands] table. Field 0 of params is the device
 * id; the field numbers below follow the app's request classes.
 */
final class StubHandlers {

    private final StubData data;

    StubHandlers(StubData data) {
        this.data = data;
    }

    BackendStub.Answer handle(String command, String database, List<String> p) {
        String handler = data.get("commands", command, "handler");
        if (handler == null) {
            String text = "comando " + command + " sconosciuto";
            return xml(List.of(rec("E_2", t("str_no"), "E_101", "KO", "E_102", text, "E_201", text)));
        }
        switch (handler) {
            case "device_check": return deviceCheck(p);
            case "client_list": return clientList(p);
            case "login": return login(p);
            case "cfg": return cfg(p);
            case "logout": return logout(p);
            case "bolman_udc": return bolman(p, "udc");
            case "bolman_art": return bolman(p, "art");
            case "bolman_ubi": return bolman(p, "ubi");
            case "ubictn": return ubiCtn(p);
            case "modify_inventory": return modifyInventory(p);
            case "move_article": return moveArticle(p);
            case "allocation": return allocation(p);
            case "order_list": return orderList(p);
            case "pick_list": return pickList(p);
            case "exit_order_line": return exitOrderLine(p);
            case "replace_order_line": return replaceOrderLine(p);
            case "find_article": return findArticle(p);
            case "itf": return itf(p);
            case "order_rows": return orderRows(p);
            case "confirm_order_row": return p.size() >= 11 ? rigaOrdine(p) : confirmOrderRow(p);
            case "riga_ordine": return rigaOrdine(p);
            case "riga_ordine_ent": return rigaOrdineEnt(p);
            case "riga_ordine_art": return rigaOrdineArt(p);
            default:
                String text = "comando " + command + ": gestore " + handler + " sconosciuto";
                return xml(List.of(rec("E_2", t("str_no"), "E_101", "KO", "E_102", text, "E_201", text)));
        }
    }

    // ---------------------------------------------------------------- device, clients, login

    /** params: dev § app version. */
    private BackendStub.Answer deviceCheck(List<String> p) {
        String dev = f(p, 0);
        if (registered(dev)) {
            return one("E_101", t("str_ok"), "E_102", "matricola " + dev + " autorizzata");
        }
        return one("E_101", "KO", "E_102", "Matricola " + dev + " non registrata");
    }

    /** params: dev. */
    private BackendStub.Answer clientList(List<String> p) {
        String dev = f(p, 0);
        if (!registered(dev)) {
            return one("E_101", "Matricola " + dev + " non registrata", "E_102", "", "E_103", "");
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : data.rows("clients")) {
            out.add(rec("E_101", t("str_ok"), "E_102", c.get("code"), "E_103", c.get("name")));
        }
        return xml(out);
    }

    /** params: dev § operator (upper case) § password § client code. Answers JSON. */
    private BackendStub.Answer login(List<String> p) {
        String dev = f(p, 0), op = up(f(p, 1)), pwd = f(p, 2), cli = f(p, 3);
        Map<String, String> client = data.row("clients", cli);
        Map<String, String> ope = data.row("operators", op);
        if (!registered(dev)) {
            return loginNo("Matricola " + dev + " non registrata", "");
        } else if (client == null) {
            return loginNo("Cliente " + cli + " inesistente", "");
        } else if (ope == null) {
            return loginNo("Accesso negato: " + t("msg_errore_operatore") + " (" + op + " inesistente)", t("msg_errore_operatore"));
        } else if (!ope.get("client").equals(cli)) {
            return loginNo("Accesso negato: " + t("msg_errore_operatore") + " (" + op + " non abilitato per "
                    + client.get("name") + ")", t("msg_errore_operatore"));
        } else if (!ope.get("password").equals(pwd)) {
            return loginNo("Accesso negato: " + t("msg_errore_password") + " per l'operatore " + op, t("msg_errore_password"));
        }
        StringBuilder l2 = new StringBuilder();
        for (String id : ope.get("operations").trim().split("\\s+")) {
            Map<String, String> o = data.row("operations", id);
            if (o == null) {
                continue;
            }
            l2.append(l2.length() == 0 ? "" : ",").append('{');
            for (int i = 1; i <= 7; i++) {
                String k = "E_20" + i;
                l2.append(i == 1 ? "" : ",").append(quoteJson(k)).append(':').append(quoteJson(o.get(k)));
            }
            l2.append('}');
        }
        return json("{\"L_1\":[{\"E_101\":" + quoteJson(t("str_si")) + ",\"E_102\":" + quoteJson("Benvenuto " + ope.get("name"))
                + ",\"E_103\":\"\",\"L_2\":[" + l2 + "]}]}");
    }

    private BackendStub.Answer loginNo(String text, String detail) {
        return json("{\"L_1\":[{\"E_101\":" + quoteJson(t("str_no")) + ",\"E_102\":" + quoteJson(text)
                + ",\"E_103\":" + quoteJson(detail) + ",\"L_2\":[]}]}");
    }

    /** params: dev (no other field). E_100..E_122 from the device's [cfg] row, or "*". */
    private BackendStub.Answer cfg(List<String> p) {
        String dev = f(p, 0);
        Map<String, String> row = data.row("cfg", dev);
        row = row != null ? row : data.row("cfg", "*");
        Map<String, String> r = new LinkedHashMap<>();
        int i = 100;
        for (Map.Entry<String, String> e : row.entrySet()) {
            if (!e.getKey().equals("device")) {
                r.put("E_" + i++, e.getValue());
            }
        }
        if (!registered(dev)) {
            r.put("E_100", t("str_no"));
        }
        return xml(List.of(r));
    }

    /** params: dev. Nothing in the app parses this answer; a simple JSON OK. */
    private BackendStub.Answer logout(List<String> p) {
        String dev = f(p, 0);
        boolean ok = registered(dev);
        return json("{\"L_1\":[{\"E_101\":" + quoteJson(ok ? t("str_ok") : t("str_no")) + ",\"E_102\":"
                + quoteJson(ok ? "Logout della matricola " + dev + " eseguito" : "Matricola " + dev + " non registrata") + "}]}");
    }

    // ---------------------------------------------------------------- manual movement (BolMan)

    /**
     * params: dev § opCode § client § operator § timestamp § udc § article § qty § lot § conferma §
     * location. Modes: udc (GEST-MAN: UDC first), art (GEST-MAN2: no UDC), ubi (GEST-MAN-UBI: UDC
     * and a destination location). Walks UDC → ART → QTA → LOT (→ UBI) → EXE; a send with
     * conferma SI takes the quantity out of stock (ubi: moves it to the location).
     */
    private BackendStub.Answer bolman(List<String> p, String mode) {
        String dev = f(p, 0), opCode = f(p, 1), cli = f(p, 2), op = f(p, 3), ts = f(p, 4);
        String udc = up(f(p, 5)), art = up(f(p, 6)), qty = f(p, 7).trim(), lot = up(f(p, 8));
        String conf = f(p, 9).trim(), loc = up(f(p, 10));
        if (loc.equals(t("str_0"))) {
            loc = "";
        }
        Map<String, String> a = article(art, cli);
        String echoArt = a != null ? a.get("article") : art;
        Bol b = new Bol(udc, echoArt, qty, lot, loc);
        boolean needUdc = !mode.equals("art");
        if (needUdc) {
            if (udc.isEmpty()) {
                return b.ok("UDC", "Inserire l'UDC");
            }
            if (stock(r -> same(r, "client", cli) && same(r, "container", udc)).isEmpty()) {
                return b.ko("UDC", "UDC " + udc + " " + t("messaggio_server_inesistente"));
            }
        }
        if (art.isEmpty()) {
            return b.ok("ART", needUdc ? "UDC " + udc + ": inserire l'articolo" : "Inserire l'articolo");
        }
        if (a == null) {
            return b.ko("ART", "Articolo " + art + " " + t("messaggio_server_inesistente"));
        }
        List<Map<String, String>> rows = stock(r -> same(r, "client", cli) && same(r, "article", echoArt)
                && n(r, "qty") > 0 && (!needUdc || same(r, "container", udc)));
        if (rows.isEmpty()) {
            return b.ko("ART", "Articolo " + echoArt + " " + t("messaggio_server_non_disponibile") + (needUdc ? " nell'UDC " + udc : ""));
        }
        String desc = echoArt + " " + a.get("description");
        if (qty.isEmpty()) {
            return b.ok("QTA", desc + ": inserire la quantità");
        }
        Integer q = qty(qty);
        if (q == null || q == 0) {
            return b.ko("QTA", "Quantità " + qty + " errata: " + t("messaggio_server_mov_conferma_qta"));
        }
        int total = rows.stream().mapToInt(r -> n(r, "qty")).sum();
        if (q > total) {
            return b.ko("QTA", "Quantità " + q + " " + t("messaggio_server_non_disponibile") + " (giacenza " + total + ")");
        }
        if (lot.isEmpty()) {
            return b.ok("LOT", desc + ": inserire il lotto");
        }
        Map<String, String> row = rows.stream().filter(r -> same(r, "lot", lot)).findFirst().orElse(null);
        if (row == null) {
            return b.ko("LOT", "Lotto " + lot + " " + t("messaggio_server_inesistente") + " per l'articolo " + echoArt);
        }
        if (n(row, "qty") < q) {
            return b.ko("QTA", "Quantità " + q + " " + t("messaggio_server_non_disponibile") + " nel lotto " + lot
                    + " (giacenza " + n(row, "qty") + ")");
        }
        if (mode.equals("ubi")) {
            if (loc.isEmpty()) {
                return b.ok("UBI", desc + ": inserire l'ubicazione");
            }
            if (data.row("locations", loc) == null) {
                return b.ko("UBI", "Ubicazione " + loc + " " + t("messaggio_server_inesistente"));
            }
        }
        if (!conf.equalsIgnoreCase(t("str_si"))) {
            return b.confirm("EXE", "Confermare il movimento: " + q + " x " + desc + " lotto " + lot
                    + (mode.equals("ubi") ? " verso " + loc : ""));
        }
        String type = ("BOLMAN-" + mode.toUpperCase() + " " + opCode).trim();
        Map<String, String> last = lastMovement(dev);
        String container = row.get("container");
        if (last != null && last.get("type").equals(type) && last.get("container").equals(container)
                && last.get("article").equals(echoArt) && last.get("lot").equals(lot)
                && last.get("qty").equals(String.valueOf(q)) && last.get("location").equals(loc)) {
            return b.ko(needUdc ? "UDC" : "ART", t("messaggio_server_mov_gia_inser") + " (movimento " + last.get("id") + ")");
        }
        if (mode.equals("ubi")) {
            moveStock(row, q, loc);
        } else {
            addQty(row, -q);
        }
        String id = movement(type, dev, op, cli, container, echoArt, lot, q, loc, "", ts);
        return b.confirm("INVIA", t("str_ok") + "|Movimento " + id + " registrato: " + q + " x " + echoArt + " lotto " + lot);
    }

    /**
     * The answers of a step-by-step command: ok (id SI), ko (id NO) and confirm (id SI), with the
     * conferma texts named no and si; rec lays out the record.
     */
    private abstract class Passo {
        private final String no, si;

        Passo(String no, String si) {
            this.no = no;
            this.si = si;
        }

        BackendStub.Answer ok(String ctx, String text) {
            return rec(t("str_si"), t(no), ctx, text);
        }

        BackendStub.Answer ko(String ctx, String text) {
            return rec(t("str_no"), t(no), ctx, text);
        }

        BackendStub.Answer confirm(String ctx, String text) {
            return rec(t("str_si"), t(si), ctx, text);
        }

        abstract BackendStub.Answer rec(String id, String conferma, String ctx, String text);
    }

    /** Builds BOLMAN records: E_2 id, E_101 udc, E_102 art, E_103 qty, E_104 lot, E_105..E_108, E_201. */
    private final class Bol extends Passo {
        final String udc, art, qty, lot, loc;

        Bol(String udc, String art, String qty, String lot, String loc) {
            super("str_no", "str_si");
            this.udc = udc;
            this.art = art;
            this.qty = qty;
            this.lot = lot;
            this.loc = loc;
        }

        @Override
        BackendStub.Answer rec(String id, String conferma, String ctx, String text) {
            return one("E_2", id, "E_101", udc, "E_102", art, "E_103", qty, "E_104", lot, "E_105", conferma,
                    "E_106", ctx, "E_107", conferma, "E_108", loc, "E_201", text);
        }
    }

    // ---------------------------------------------------------------- inventory and allocation

    /** params: dev § operation (UBI/CTN) § code § client. */
    private BackendStub.Answer ubiCtn(List<String> p) {
        String op = f(p, 1), code = up(f(p, 2)), cli = f(p, 3);
        boolean byCtn = op.equalsIgnoreCase(t("codice_operazione_contenitore"));
        List<Map<String, String>> rows = stock(r -> same(r, "client", cli) && n(r, "qty") > 0
                && same(r, byCtn ? "container" : "location", code));
        if (rows.isEmpty()) {
            String text;
            if (byCtn) {
                text = t("msg_server_contenitore") + " " + code + " "
                        + (stock(r -> same(r, "client", cli) && same(r, "container", code)).isEmpty()
                        ? t("messaggio_server_inesistente") : "vuoto");
            } else {
                text = t("msg_server_ubicazione") + " " + code + " "
                        + (data.row("locations", code) == null ? t("messaggio_server_inesistente") : "vuota");
            }
            return one("E_101", "KO", "E_102", text, "E_103", "", "E_104", "", "E_105", "", "E_106", "",
                    "E_107", "", "E_108", "0", "E_109", "");
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            out.add(rec("E_101", t("str_ok"), "E_102", r.get("location"), "E_103", r.get("container"),
                    "E_104", r.get("article"), "E_105", r.get("qty"), "E_106", enc(description(r.get("article"))),
                    "E_107", r.get("lot"), "E_108", String.valueOf(out.size() + 1), "E_109", r.get("id")));
        }
        return xml(out);
    }

    /** params: dev § container § stock id § location § new qty. Sets the counted quantity. */
    private BackendStub.Answer modifyInventory(List<String> p) {
        String dev = f(p, 0), ctn = up(f(p, 1)), id = f(p, 2).trim(), loc = up(f(p, 3)), qty = f(p, 4).trim();
        Map<String, String> row = data.row("stock", id);
        if (row == null || !same(row, "container", ctn)) {
            return base("KO", t("msg_server_contenitore_") + ": articolo " + id + " non presente nel contenitore " + ctn);
        }
        if (!same(row, "location", loc)) {
            return base("KO", t("msg_server_ubicazione_") + ": il contenitore " + ctn + " è in " + row.get("location"));
        }
        Integer q = qty(qty);
        if (q == null) {
            return base("KO", t("msg_server_quantita") + ": " + qty);
        }
        String old = row.get("qty");
        row.put("qty", String.valueOf(q));
        movement("INV", dev, "", row.get("client"), ctn, row.get("article"), row.get("lot"), q, loc, "", "");
        return base(t("str_ok"), "Quantità di " + row.get("article") + " nel contenitore " + ctn + " aggiornata da " + old + " a " + q);
    }

    /** params: dev § container § stock id § lot § qty (empty = all) § new location. */
    private BackendStub.Answer moveArticle(List<String> p) {
        String dev = f(p, 0), ctn = up(f(p, 1)), id = f(p, 2).trim(), lot = up(f(p, 3)), qty = f(p, 4).trim();
        String loc = up(f(p, 5));
        Map<String, String> row = data.row("stock", id);
        if (row == null || !same(row, "container", ctn) || (!lot.isEmpty() && !same(row, "lot", lot))) {
            return base("KO", t("msg_server_contenitore_") + ": articolo " + id + " lotto " + lot + " non presente nel contenitore " + ctn);
        }
        if (data.row("locations", loc) == null) {
            return base("KO", t("msg_server_ubicazione_") + ": " + loc + " " + t("messaggio_server_inesistente"));
        }
        if (same(row, "location", loc)) {
            return base("KO", t("msg_server_ubicazione_") + ": l'articolo è già in " + loc);
        }
        Integer q = qty.isEmpty() ? Integer.valueOf(n(row, "qty")) : qty(qty);
        if (q == null || q == 0 || q > n(row, "qty")) {
            return base("KO", t("msg_server_quantita") + ": " + qty + " (disponibile " + row.get("qty") + ")");
        }
        String from = row.get("location");
        moveStock(row, q, loc);
        movement("SPOSTA", dev, "", row.get("client"), ctn, row.get("article"), row.get("lot"), q, loc, "", "");
        return base(t("str_ok"), "Spostati " + q + " x " + row.get("article") + " da " + from + " a " + loc);
    }

    /** params: dev § pallet § location § client NAME. The app shows E_101 in both cases. */
    private BackendStub.Answer allocation(List<String> p) {
        String dev = f(p, 0), pallet = up(f(p, 1)), loc = up(f(p, 2)), name = f(p, 3).trim();
        Map<String, String> client = data.rows("clients").stream()
                .filter(c -> c.get("name").equalsIgnoreCase(name) || c.get("code").equalsIgnoreCase(name))
                .findFirst().orElse(null);
        if (client == null) {
            return base("Cliente " + name + " " + t("messaggio_server_inesistente"), "");
        }
        List<Map<String, String>> rows = stock(r -> same(r, "client", client.get("code")) && same(r, "container", pallet));
        if (rows.isEmpty()) {
            return base(t("msg_server_pallet") + ": " + pallet + " " + t("messaggio_server_inesistente"), "");
        }
        if (data.row("locations", loc) == null) {
            return base(t("msg_server_ubicazione_") + ": " + loc + " " + t("messaggio_server_inesistente"), "");
        }
        for (Map<String, String> r : rows) {
            r.put("location", loc);
        }
        movement("ALLOCA", dev, "", client.get("code"), pallet, "", "", 0, loc, "", "");
        return base(t("str_ok"), "Pallet " + pallet + " allocato in " + loc);
    }

    // ---------------------------------------------------------------- orders (lists)

    /** params: dev § client. Orders with open lines; a NO record when there is none. */
    private BackendStub.Answer orderList(List<String> p) {
        String cli = f(p, 1);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> o : data.rows("orders")) {
            int open = openLines(o.get("order")).size();
            if (same(o, "client", cli) && open > 0) {
                out.add(rec("E_101", t("str_si"), "E_102", o.get("order"), "E_103", o.get("number"),
                        "E_104", o.get("client_ref"), "E_105", o.get("date"), "E_106", String.valueOf(open),
                        "E_107", enc(o.get("recipient")), "E_108", o.get("province"), "E_109", o.get("place"),
                        "E_110", o.get("packages"), "E_111", o.get("notes")));
            }
        }
        if (out.isEmpty()) {
            out.add(rec("E_101", t("str_no"), "E_102", "Nessun ordine da evadere per il cliente " + cli, "E_103", "",
                    "E_104", "", "E_105", "", "E_106", "0", "E_107", "", "E_108", "", "E_109", "", "E_110", "", "E_111", ""));
        }
        return xml(out);
    }

    /** params: dev § internal order code. The open lines. */
    private BackendStub.Answer pickList(List<String> p) {
        String code = f(p, 1).trim();
        Map<String, String> o = order(code);
        List<Map<String, String>> lines = o == null ? List.of() : openLines(o.get("order"));
        if (lines.isEmpty()) {
            String text = noOpenLines(o, code);
            return one("E_101", t("str_no"), "E_102", text, "E_103", "", "E_104", "", "E_105", "", "E_106", "",
                    "E_107", "", "E_108", "", "E_109", "", "E_110", "", "E_111", "", "E_112", "", "E_113", "");
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> l : lines) {
            int open = n(l, "qty") - n(l, "done");
            Map<String, String> s = stockRow(l.get("container"), l.get("article"), l.get("lot"));
            int avail = s == null ? 0 : n(s, "qty");
            out.add(rec("E_101", t("str_si"), "E_102", l.get("article"), "E_103", description(l.get("article")),
                    "E_104", l.get("qty"), "E_105", l.get("container"), "E_106", s == null ? "" : s.get("location"),
                    "E_107", l.get("lot"), "E_108", s == null ? "" : s.get("expiry"), "E_109", String.valueOf(open),
                    "E_110", String.valueOf(packages(l.get("article"), open)),
                    "E_111", avail >= open ? t("str_si") : t("str_no"),
                    "E_112", avail >= open ? "" : "Giacenza insufficiente (" + avail + ")", "E_113", l.get("line")));
        }
        return xml(out);
    }

    /** params: dev § internal order code § article § lot § container § total qty. Closes the line. */
    private BackendStub.Answer exitOrderLine(List<String> p) {
        String dev = f(p, 0), code = f(p, 1).trim(), art = up(f(p, 2)), lot = up(f(p, 3)), ctn = up(f(p, 4));
        Map<String, String> o = order(code);
        if (o == null) {
            return base("KO", "Ordine " + code + " " + t("messaggio_server_inesistente"));
        }
        Map<String, String> l = openLines(o.get("order")).stream()
                .filter(r -> same(r, "article", art) && (lot.isEmpty() || same(r, "lot", lot))
                        && (ctn.isEmpty() || same(r, "container", ctn)))
                .findFirst().orElse(null);
        if (l == null) {
            return base("KO", "Riga dell'articolo " + art + " " + t("messaggio_server_inesistente") + " o già evasa");
        }
        int open = n(l, "qty") - n(l, "done");
        l.put("done", l.get("qty"));
        takeStock(l, open);
        movement("EVASIONE", dev, "", o.get("client"), l.get("container"), art, l.get("lot"), open, "", o.get("order"), "");
        return base(t("str_ok"), "Riga " + l.get("line") + " dell'ordine " + o.get("number") + " evasa: " + open + " x " + art);
    }

    /** params: dev § internal order code § line § article § "" § qty § "SI". */
    private BackendStub.Answer replaceOrderLine(List<String> p) {
        String dev = f(p, 0), code = f(p, 1).trim(), line = f(p, 2).trim(), art = up(f(p, 3)), qty = f(p, 5).trim();
        Map<String, String> o = order(code);
        if (o == null) {
            return estrago(t("str_no"), "Ordine " + code + " " + t("messaggio_server_inesistente"), code);
        }
        Map<String, String> l = data.row("order_lines", o.get("order") + "-" + line);
        if (l == null || n(l, "done") >= n(l, "qty")) {
            return estrago(t("str_no"), "Riga " + line + " " + t("messaggio_server_inesistente") + " o già evasa", code);
        }
        Map<String, String> a = article(art, o.get("client"));
        if (a == null) {
            return estrago(t("str_no"), "Articolo " + art + " " + t("messaggio_server_inesistente"), code);
        }
        Integer q = qty(qty);
        if (q == null || q == 0) {
            return estrago(t("str_no"), t("msg_server_quantita") + ": " + qty, code);
        }
        String old = l.get("article");
        Map<String, String> s = stock(r -> same(r, "article", a.get("article")) && n(r, "qty") > 0).stream()
                .findFirst().orElse(null);
        l.put("article", a.get("article"));
        l.put("lot", s == null ? "" : s.get("lot"));
        l.put("container", s == null ? "" : s.get("container"));
        l.put("qty", String.valueOf(n(l, "done") + q));
        movement("SOSTITUZIONE", dev, "", o.get("client"), l.get("container"), a.get("article"), l.get("lot"), q, "", o.get("order"), "");
        return estrago(t("str_si"), "Riga " + line + ": articolo " + old + " sostituito con " + a.get("article") + ", quantità " + q, code);
    }

    private BackendStub.Answer estrago(String code, String text, String order) {
        return one("E_101", code, "E_102", text, "D_10193", order);
    }

    /** params: dev § client § code § description. */
    private BackendStub.Answer findArticle(List<String> p) {
        String cli = f(p, 1), code = up(f(p, 2)), desc = f(p, 3).trim().toUpperCase();
        List<Map<String, String>> out = new ArrayList<>();
        if (!code.isEmpty() || !desc.isEmpty()) {
            for (Map<String, String> a : data.rows("articles")) {
                if (same(a, "client", cli)
                        && (code.isEmpty() || a.get("article").toUpperCase().contains(code) || a.get("ean").equals(code))
                        && (desc.isEmpty() || a.get("description").toUpperCase().contains(desc))) {
                    out.add(rec("E_101", String.valueOf(out.size() + 1), "E_102", a.get("article"), "E_103", a.get("description")));
                }
            }
        }
        if (out.isEmpty()) {
            out.add(rec("E_101", t("str_string_0"), "E_102", "", "E_103",
                    "Nessun articolo trovato per '" + (code + " " + desc).trim() + "'"));
        }
        return xml(out);
    }

    /** params: dev § client § ITF § EAN (or article code) § pieces per carton. */
    private BackendStub.Answer itf(List<String> p) {
        String cli = f(p, 1), itf = up(f(p, 2)), ean = up(f(p, 3)), pieces = f(p, 4).trim();
        Map<String, String> known = data.row("itf", itf);
        Map<String, String> a = ean.isEmpty() ? null : article(ean, cli);
        if (itf.isEmpty()) {
            return magItf(t("str_err"), "Codice ITF mancante", ean, pieces);
        }
        Integer q = pieces.isEmpty() ? null : qty(pieces);
        if (known != null) {
            if (!ean.isEmpty() && (a == null || !a.get("article").equals(known.get("article")))) {
                return magItf(t("str_err"), "ITF " + itf + " già associato all'articolo " + known.get("article"), ean, pieces);
            }
            if (!pieces.isEmpty() && (q == null || q == 0)) {
                return magItf(t("str_qta"), "Pezzi per scatola non validi: " + pieces, ean, pieces);
            }
            if (q != null) {
                known.put("pieces", String.valueOf(q));
            }
            a = data.row("articles", known.get("article"));
        } else {
            if (ean.isEmpty()) {
                return magItf(t("str_art"), "ITF " + itf + " " + t("messaggio_server_inesistente") + ": inserire l'EAN dell'articolo", ean, pieces);
            }
            if (a == null) {
                return magItf(t("str_art"), "EAN " + ean + " " + t("messaggio_server_inesistente"), ean, pieces);
            }
            if (q == null || q == 0) {
                return magItf(t("str_qta"), "Inserire i pezzi per scatola dell'ITF " + itf, ean, pieces);
            }
            known = data.put("itf", itf, a.get("article"), String.valueOf(q));
        }
        return one("E_101", t("str_ok"), "E_102", a.get("article") + " - " + a.get("description") + " (ITF " + itf + ")",
                "E_103", a.get("ean"), "E_104", known.get("pieces"), "E_105", a.get("description"));
    }

    private BackendStub.Answer magItf(String code, String text, String ean, String pieces) {
        return one("E_101", code, "E_102", text, "E_103", ean, "E_104", pieces, "E_105", "");
    }

    // ---------------------------------------------------------------- order picking / goods in

    /** params: dev § order number (or internal code). The open rows, E_2 SI. */
    private BackendStub.Answer orderRows(List<String> p) {
        String num = up(f(p, 1));
        Map<String, String> o = order(num);
        List<Map<String, String>> lines = o == null ? List.of() : openLines(o.get("order"));
        if (lines.isEmpty()) {
            String text = noOpenLines(o, num);
            return one("E_2", t("str_no"), "E_101", text, "E_102", "0", "E_103", "", "E_104", "", "E_105", "",
                    "E_106", "", "E_107", "", "E_108", "");
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> l : lines) {
            Map<String, String> a = data.row("articles", l.get("article"));
            Map<String, String> s = stockRow(l.get("container"), l.get("article"), l.get("lot"));
            out.add(rec("E_2", t("str_si"), "E_101", a == null || a.get("ean").isEmpty() ? l.get("article") : a.get("ean"),
                    "E_102", String.valueOf(n(l, "qty") - n(l, "done")), "E_103", l.get("article"),
                    "E_104", enc(description(l.get("article"))), "E_105", l.get("container"),
                    "E_106", s == null ? "" : s.get("location"), "E_107", l.get("lot"),
                    "E_108", s == null ? "" : s.get("expiry")));
        }
        return xml(out);
    }

    /**
     * params: dev § operator § operator § timestamp § order § barcode § qty § opCode. Without a
     * qty it names the row to pick; with one it records the pick (E_201 "conferma evasione
     * articolo", or "ordine completo" when no open line is left).
     */
    private BackendStub.Answer confirmOrderRow(List<String> p) {
        String dev = f(p, 0), op = f(p, 1), ts = f(p, 3), num = up(f(p, 4)), bc = up(f(p, 5)), qty = f(p, 6).trim();
        String opCode = f(p, 7);
        Map<String, String> o = order(num);
        if (o == null) {
            return cfOrd(t("str_si"), null, "", t("messaggio_server_ordine_non_trovato"));
        }
        List<Map<String, String>> open = openLines(o.get("order"));
        if (open.isEmpty()) {
            return cfOrd(t("str_si"), null, "", t("messaggio_server_ordine_non_trovato_o_evaso_totalmente"));
        }
        Predicate<Map<String, String>> match = l -> same(l, "article", bc) || same(l, "container", bc)
                || bc.equals(data.get("articles", l.get("article"), "ean"));
        Map<String, String> l = open.stream().filter(match).findFirst().orElse(null);
        if (l == null || bc.isEmpty()) {
            boolean inOrder = data.rows("order_lines").stream().anyMatch(r -> same(r, "order", o.get("order")) && match.test(r));
            String text = bc.isEmpty() ? t("messaggio_server_impossibile_identificare_articolo")
                    : inOrder ? t("messaggio_server_riga_ordine_non_disponibile")
                    : article(bc, null) != null ? t("messaggio_server_codice_articolo")
                    : t("messaggio_server_impossibile_identificare_articolo");
            return cfOrd(t("str_si"), null, "", text);
        }
        int rest = n(l, "qty") - n(l, "done");
        if (qty.isEmpty()) {
            return cfOrd(t("str_si"), l, String.valueOf(rest), "Articolo " + l.get("article") + " lotto " + l.get("lot")
                    + ": prelevare " + rest);
        }
        Integer q = qty(qty);
        if (q == null || q == 0 || q > rest) {
            return cfOrd(t("str_no"), l, qty, t("msg_server_quantita") + ": " + qty + " (da prelevare " + rest + ")");
        }
        l.put("done", String.valueOf(n(l, "done") + q));
        takeStock(l, q);
        movement("PRELIEVO " + opCode, dev, op, o.get("client"), l.get("container"), l.get("article"), l.get("lot"), q, "",
                o.get("order"), ts);
        return cfOrd(t("str_si"), l, String.valueOf(q), openLines(o.get("order")).isEmpty()
                ? t("messaggio_server_ordine_completo") : t("messaggio_server_conferma_evasione_articolo"));
    }

    private BackendStub.Answer cfOrd(String id, Map<String, String> l, String qty, String text) {
        Map<String, String> s = l == null ? null : stockRow(l.get("container"), l.get("article"), l.get("lot"));
        return one("E_2", id, "E_101", l == null ? "" : l.get("article"), "E_102", l == null ? "" : l.get("lot"),
                "E_103", s == null ? "" : s.get("expiry"), "E_104", qty, "E_105", "", "E_201", text);
    }

    /**
     * params: dev § opCode § client § operator § timestamp § udc § article § qty § lot § conferma §
     * order. Picking row by row: UDC → ART → QTA → LOT → EXE, then the send with conferma SI.
     */
    private BackendStub.Answer rigaOrdine(List<String> p) {
        String dev = f(p, 0), opCode = f(p, 1), op = f(p, 3), ts = f(p, 4);
        String udc = up(f(p, 5)), art = up(f(p, 6)), qty = f(p, 7).trim(), lot = up(f(p, 8)), conf = f(p, 9).trim();
        String num = up(f(p, 10));
        Map<String, String> o = order(num);
        Map<String, String> a = article(art, o == null ? null : o.get("client"));
        String echoArt = a != null ? a.get("article") : art;
        Riga r = new Riga(udc, echoArt, qty, lot);
        if (o == null) {
            return r.ko("UDC", "Ordine " + num + " " + t("messaggio_server_inesistente"));
        }
        if (udc.isEmpty()) {
            return r.ok("UDC", "Inserire l'UDC");
        }
        if (stock(s -> same(s, "client", o.get("client")) && same(s, "container", udc) && n(s, "qty") > 0).isEmpty()) {
            return r.ko("UDC", "UDC " + udc + " " + t("messaggio_server_inesistente"));
        }
        if (art.isEmpty()) {
            return r.ok("ART", "UDC " + udc + ": inserire l'articolo");
        }
        if (a == null) {
            return r.ko("ART", "Articolo " + art + " " + t("messaggio_server_inesistente"));
        }
        Map<String, String> l = openLine(o, echoArt, udc);
        if (l == null) {
            return r.ko("ART", "Articolo " + echoArt + " " + t("messaggio_server_non_disponibile") + " nell'ordine " + o.get("number"));
        }
        List<Map<String, String>> rows = stock(s -> same(s, "container", udc) && same(s, "article", echoArt) && n(s, "qty") > 0);
        if (rows.isEmpty()) {
            return r.ko("ART", "Articolo " + echoArt + " " + t("messaggio_server_non_disponibile") + " nell'UDC " + udc);
        }
        int rest = n(l, "qty") - n(l, "done");
        if (qty.isEmpty()) {
            return r.ok("QTA", echoArt + ": inserire la quantità (da prelevare " + rest + ")");
        }
        Integer q = qty(qty);
        if (q == null || q == 0 || q > rest) {
            return r.ko("QTA", "Quantità " + qty + " " + t("messaggio_server_non_disponibile") + " (da prelevare " + rest + ")");
        }
        if (lot.isEmpty()) {
            return r.ok("LOT", echoArt + ": inserire il lotto");
        }
        Map<String, String> s = rows.stream().filter(x -> same(x, "lot", lot)).findFirst().orElse(null);
        if (s == null) {
            return r.ko("LOT", "Lotto " + lot + " " + t("messaggio_server_inesistente") + " nell'UDC " + udc);
        }
        if (n(s, "qty") < q) {
            return r.ko("QTA", "Quantità " + q + " " + t("messaggio_server_non_disponibile") + " nel lotto " + lot
                    + " (giacenza " + s.get("qty") + ")");
        }
        if (!conf.equalsIgnoreCase(t("str_si"))) {
            return r.confirm("EXE", "Confermare il prelievo di " + q + " x " + echoArt + " lotto " + lot);
        }
        l.put("done", String.valueOf(n(l, "done") + q));
        addQty(s, -q);
        movement("RIGA " + opCode, dev, op, o.get("client"), udc, echoArt, lot, q, "", o.get("order"), ts);
        return r.confirm("INVIA", t("messaggio_server_descrizione_OK") + "|Riga " + l.get("line") + " dell'ordine "
                + o.get("number") + ": prelevati " + q + " x " + echoArt);
    }

    /** RigaOrdine records: E_2 id, E_101 udc, E_102 art, E_103 qty, E_104 lot, E_105..E_107, E_201. */
    private final class Riga extends Passo {
        final String udc, art, qty, lot;

        Riga(String udc, String art, String qty, String lot) {
            super("messaggio_server_conferma_NO", "messaggio_server_conferma_SI");
            this.udc = udc;
            this.art = art;
            this.qty = qty;
            this.lot = lot;
        }

        @Override
        BackendStub.Answer rec(String id, String conferma, String ctx, String text) {
            return one("E_2", id, "E_101", udc, "E_102", art, "E_103", qty, "E_104", lot, "E_105", conferma,
                    "E_106", ctx, "E_107", conferma, "E_201", text);
        }
    }

    /**
     * params: dev § opCode § client § operator § timestamp § order § udc § article § lot § qty §
     * conferma. Goods in: RIGA1 (udc) → RIGA2 (article) → RIGA3 (lot) → RIGA4 (qty) → CONFERMA;
     * the send with conferma SI puts the quantity into the UDC.
     */
    private BackendStub.Answer rigaOrdineEnt(List<String> p) {
        String dev = f(p, 0), opCode = f(p, 1), op = f(p, 3), ts = f(p, 4), num = up(f(p, 5));
        String udc = up(f(p, 6)), art = up(f(p, 7)), lot = up(f(p, 8)), qty = f(p, 9).trim(), conf = f(p, 10).trim();
        Map<String, String> o = order(num);
        Map<String, String> a = article(art, o == null ? null : o.get("client"));
        String echoArt = a != null ? a.get("article") : art;
        Ent e = new Ent(udc, echoArt, lot, qty);
        if (o == null) {
            return e.ko("RIGA1", "Ordine " + num + " " + t("messaggio_server_inesistente"));
        }
        if (udc.isEmpty()) {
            return e.ok("RIGA1", "Inserire l'UDC");
        }
        if (!stock(s -> same(s, "container", udc) && !same(s, "client", o.get("client"))).isEmpty()) {
            return e.ko("RIGA1", "UDC " + udc + " " + t("messaggio_server_non_disponibile") + " (di un altro cliente)");
        }
        if (art.isEmpty()) {
            return e.ok("RIGA2", "UDC " + udc + ": inserire l'articolo");
        }
        if (a == null) {
            return e.ko("RIGA2", "Articolo " + art + " " + t("messaggio_server_inesistente"));
        }
        Map<String, String> l = openLine(o, echoArt, "");
        if (l == null) {
            return e.ko("RIGA2", "Articolo " + echoArt + " " + t("messaggio_server_non_disponibile") + " nell'ordine " + o.get("number"));
        }
        if (lot.isEmpty()) {
            return e.ok("RIGA3", echoArt + ": inserire il lotto");
        }
        if (!l.get("lot").isEmpty() && !same(l, "lot", lot)) {
            return e.ko("RIGA3", "Lotto " + lot + " " + t("messaggio_server_non_disponibile") + " (atteso " + l.get("lot") + ")");
        }
        int rest = n(l, "qty") - n(l, "done");
        if (qty.isEmpty()) {
            return e.ok("RIGA4", echoArt + ": inserire la quantità (da ricevere " + rest + ")");
        }
        Integer q = qty(qty);
        if (q == null || q == 0 || q > rest) {
            return e.ko("RIGA4", "Quantità " + qty + " " + t("messaggio_server_non_disponibile") + " (da ricevere " + rest + ")");
        }
        if (!conf.equalsIgnoreCase(t("str_si"))) {
            return e.confirm("CONFERMA", "Confermare l'entrata di " + q + " x " + echoArt + " lotto " + lot + " nell'UDC " + udc);
        }
        l.put("done", String.valueOf(n(l, "done") + q));
        Map<String, String> s = stockRow(udc, echoArt, lot);
        String loc = s != null ? s.get("location") : data.get("settings", "ubicazione_ricevimento", "value");
        if (s != null) {
            addQty(s, q);
        } else {
            data.put("stock", data.nextId("stock"), udc, loc, echoArt, lot, String.valueOf(q), "", o.get("client"));
        }
        movement("ENTRATA " + opCode, dev, op, o.get("client"), udc, echoArt, lot, q, loc, o.get("order"), ts);
        return e.confirm("INVIA", t("messaggio_server_descrizione_OK") + "|" + t("messaggio_server_conferma_reg_mov")
                + ": " + q + " x " + echoArt + " nell'UDC " + udc);
    }

    /** RigaOrdineEntrata records: E_2 id, E_101 udc, E_102 art, E_103 lot, E_104 qty, E_105, E_106, E_201. */
    private final class Ent extends Passo {
        final String udc, art, lot, qty;

        Ent(String udc, String art, String lot, String qty) {
            super("messaggio_server_conferma_NO", "messaggio_server_conferma_SI");
            this.udc = udc;
            this.art = art;
            this.lot = lot;
            this.qty = qty;
        }

        @Override
        BackendStub.Answer rec(String id, String conferma, String ctx, String text) {
            return one("E_2", id, "E_101", udc, "E_102", art, "E_103", lot, "E_104", qty, "E_105", conferma,
                    "E_106", ctx, "E_201", text);
        }
    }

    /**
     * params: dev § opCode § operator § timestamp § order § udc § article § qty § conferma.
     * Picking by article: 1 (udc) → 2 (article) → 3 (qty) → CONFERMA, then the send with conferma SI.
     */
    private BackendStub.Answer rigaOrdineArt(List<String> p) {
        String dev = f(p, 0), opCode = f(p, 1), op = f(p, 2), ts = f(p, 3), num = up(f(p, 4));
        String udc = up(f(p, 5)), art = up(f(p, 6)), qty = f(p, 7).trim(), conf = f(p, 8).trim();
        Map<String, String> o = order(num);
        Map<String, String> a = article(art, o == null ? null : o.get("client"));
        String echoArt = a != null ? a.get("article") : art;
        Art r = new Art(udc, echoArt, qty);
        if (o == null) {
            return r.ko("1", "Ordine " + num + " " + t("messaggio_server_inesistente"));
        }
        if (udc.isEmpty()) {
            return r.ok("1", "Inserire l'UDC");
        }
        if (stock(s -> same(s, "client", o.get("client")) && same(s, "container", udc) && n(s, "qty") > 0).isEmpty()) {
            return r.ko("1", "UDC " + udc + " " + t("messaggio_server_inesistente"));
        }
        if (art.isEmpty()) {
            return r.ok("2", "UDC " + udc + ": inserire l'articolo");
        }
        if (a == null) {
            return r.ko("2", t("messaggio_server_articolo_non_trovato") + ": " + art);
        }
        Map<String, String> l = openLine(o, echoArt, udc);
        if (l == null) {
            return r.ko("2", t("messaggio_server_articolo_non_ordinato") + ": " + echoArt);
        }
        int rest = n(l, "qty") - n(l, "done");
        List<Map<String, String>> rows = stock(s -> same(s, "container", udc) && same(s, "article", echoArt) && n(s, "qty") > 0);
        if (rows.isEmpty()) {
            return r.ko("2", "Articolo " + echoArt + " " + t("messaggio_server_non_disponibile") + " nell'UDC " + udc);
        }
        if (qty.isEmpty()) {
            return r.ok("3", echoArt + ": inserire la quantità (da prelevare " + rest + ")");
        }
        Integer q = qty(qty);
        Map<String, String> s = q == null ? null : rows.stream()
                .filter(x -> n(x, "qty") >= q && (l.get("lot").isEmpty() || same(x, "lot", l.get("lot"))))
                .findFirst().orElse(null);
        if (q == null || q == 0 || q > rest || s == null) {
            return r.ko("3", "Quantità " + qty + " " + t("messaggio_server_non_disponibile") + " (da prelevare " + rest + ")");
        }
        if (!conf.equalsIgnoreCase(t("str_si"))) {
            return r.confirm("CONFERMA", "Confermare il prelievo di " + q + " x " + echoArt + " lotto " + s.get("lot"));
        }
        l.put("done", String.valueOf(n(l, "done") + q));
        addQty(s, -q);
        movement("ARTICOLO " + opCode, dev, op, o.get("client"), udc, echoArt, s.get("lot"), q, "", o.get("order"), ts);
        return r.confirm("INVIA", "Riga " + l.get("line") + " dell'ordine " + o.get("number") + ": prelevati " + q + " x " + echoArt);
    }

    /** RigaOrdineArt records: E_101 id, E_102 description, E_103 contesto, E_104 udc, E_105 art, E_106 qty, E_107. */
    private final class Art extends Passo {
        final String udc, art, qty;

        Art(String udc, String art, String qty) {
            super("messaggio_server_conferma_NO", "messaggio_server_conferma_SI");
            this.udc = udc;
            this.art = art;
            this.qty = qty;
        }

        @Override
        BackendStub.Answer rec(String id, String conferma, String ctx, String text) {
            return one("E_101", id, "E_102", text, "E_103", ctx, "E_104", udc, "E_105", art, "E_106", qty,
                    "E_107", conferma);
        }
    }

    // ---------------------------------------------------------------- data helpers

    private boolean registered(String dev) {
        return !dev.isEmpty() && data.row("devices", dev) != null;
    }

    /** A text the app compares with its string resource of that name ([texts] table). */
    private String t(String name) {
        String v = data.get("texts", name, "value");
        return v != null ? v : name;
    }

    /** An article by code or EAN, of that client when client is not null. */
    private Map<String, String> article(String codeOrEan, String client) {
        if (codeOrEan.isEmpty()) {
            return null;
        }
        return data.rows("articles").stream()
                .filter(a -> (client == null || same(a, "client", client))
                        && (same(a, "article", codeOrEan) || a.get("ean").equals(codeOrEan)))
                .findFirst().orElse(null);
    }

    private String description(String article) {
        String d = data.get("articles", article, "description");
        return d == null ? "" : d;
    }

    private List<Map<String, String>> stock(Predicate<Map<String, String>> filter) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : data.rows("stock")) {
            if (filter.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    private Map<String, String> stockRow(String container, String article, String lot) {
        return stock(r -> same(r, "container", container) && same(r, "article", article) && same(r, "lot", lot))
                .stream().findFirst().orElse(null);
    }

    private void addQty(Map<String, String> row, int delta) {
        row.put("qty", String.valueOf(Math.max(0, n(row, "qty") + delta)));
    }

    /** Takes what a picked order line used out of its stock row, if there is one. */
    private void takeStock(Map<String, String> line, int q) {
        Map<String, String> s = stockRow(line.get("container"), line.get("article"), line.get("lot"));
        if (s != null) {
            addQty(s, -q);
        }
    }

    /** Moves q of a stock row to location loc (the whole row when q is all of it). */
    private void moveStock(Map<String, String> row, int q, String loc) {
        if (q >= n(row, "qty")) {
            row.put("location", loc);
            return;
        }
        addQty(row, -q);
        Map<String, String> to = stock(r -> same(r, "container", row.get("container")) && same(r, "location", loc)
                && same(r, "article", row.get("article")) && same(r, "lot", row.get("lot"))).stream().findFirst().orElse(null);
        if (to != null) {
            addQty(to, q);
        } else {
            data.put("stock", data.nextId("stock"), row.get("container"), loc, row.get("article"), row.get("lot"),
                    String.valueOf(q), row.get("expiry"), row.get("client"));
        }
    }

    /** An order by internal code or by number. */
    private Map<String, String> order(String code) {
        Map<String, String> o = data.row("orders", code);
        if (o != null) {
            return o;
        }
        return data.rows("orders").stream().filter(r -> same(r, "number", code)).findFirst().orElse(null);
    }

    private List<Map<String, String>> openLines(String order) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> l : data.rows("order_lines")) {
            if (same(l, "order", order) && n(l, "qty") > n(l, "done")) {
                out.add(l);
            }
        }
        return out;
    }

    /** Why an order (o, or null when code names none) has no open line. */
    private String noOpenLines(Map<String, String> o, String code) {
        return o == null ? "Ordine " + code + " " + t("messaggio_server_inesistente")
                : "Ordine " + o.get("number") + " evaso totalmente";
    }

    /** The open line of that article, preferring one whose container is udc. */
    private Map<String, String> openLine(Map<String, String> o, String article, String udc) {
        List<Map<String, String>> lines = openLines(o.get("order"));
        lines.removeIf(l -> !same(l, "article", article));
        return lines.stream().filter(l -> same(l, "container", udc)).findFirst()
                .orElse(lines.isEmpty() ? null : lines.get(0));
    }

    private int packages(String article, int qty) {
        for (Map<String, String> i : data.rows("itf")) {
            if (i.get("article").equals(article) && n(i, "pieces") > 0) {
                return (qty + n(i, "pieces") - 1) / n(i, "pieces");
            }
        }
        return 0;
    }

    private Map<String, String> lastMovement(String dev) {
        Map<String, String> last = null;
        for (Map<String, String> m : data.rows("movements")) {
            if (m.get("device").equals(dev)) {
                last = m;
            }
        }
        return last;
    }

    /** Records a movement; returns its id. */
    private String movement(String type, String dev, String op, String client, String container, String article,
                            String lot, int qty, String location, String order, String ts) {
        String id = data.nextId("movements");
        data.put("movements", id, type.trim(), dev, op, client, container, article, lot, String.valueOf(qty), location, order, ts);
        return id;
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, String> rec(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return r;
    }

    private static BackendStub.Answer one(String... kv) {
        return xml(List.of(rec(kv)));
    }

    /** A BaseResponse answer: E_101 code, E_102 text. */
    private static BackendStub.Answer base(String code, String text) {
        return one("E_101", code, "E_102", text);
    }

    private static String f(List<String> p, int i) {
        return i < p.size() && p.get(i) != null ? p.get(i) : "";
    }

    private static String up(String s) {
        return s.trim().toUpperCase();
    }

    private static boolean same(Map<String, String> row, String field, String value) {
        return row.get(field) != null && row.get(field).equalsIgnoreCase(value == null ? "" : value.trim());
    }

    private static int n(Map<String, String> row, String field) {
        try {
            return Integer.parseInt(row.get(field).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A whole quantity >= 0 ("5", "5.00", "5,0"), or null. */
    private static Integer qty(String s) {
        try {
            double d = Double.parseDouble(s.trim().replace(',', '.'));
            return d >= 0 && d == Math.rint(d) && d < Integer.MAX_VALUE ? (int) d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
