// Stand-in for basim, the Beyond BA simulator (a device). Run: java Basim.java [-v] [-h] [-e] -f SIM.CFG
//
// It reads the sim.cfg (sections of "key = value" lines, as SimCfgDom writes them), serves the
// UART console that the cfg names (rs232_tcp: a loopback TCP port, one client at a time;
// rs232_fd / rs232_file / rs232_xterm: standard output or a file), listens on the dbg_soft
// server_url port, and runs a small program from cpu.reset_vector: every executed address counts
// for the profile, instructions and cycles grow with wall time, the program prints a line on the
// UART now and then and ends after sim.insn_limit instructions (0: never).
// With -e it speaks the machine interface: requests {qid,"command"} (or a bare command) on stdin,
// replies {qid,"command",status,"payload"} on stdout; qid 0 lines are unsolicited notifications.
// A request with qid > 0 stops the CPU until "cont". Commands: cont, q, info, info-program,
// info-simulator, info-debug-channel, info-rs232-channel, info-rs232-status, stats-counters,
// stats-profile, help. "q" (or the end of stdin) reports the final counters and ends it.
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class Basim {
    static final String VERSION = "0.3.1";
    static final long RATE = 100_000; // simulated instructions per second of wall time
    static final Map<String, Map<String, String>> cfg = new LinkedHashMap<>();
    static final TreeMap<Long, long[]> profile = new TreeMap<>(); // address -> {hits, cycles}
    static final List<String> backlog = new ArrayList<>(); // UART lines waiting for a TCP client
    static boolean mi, running = true, finished;
    static long reset, pc, ret, insns, cycles, loops, limit, delayr, delayw;
    static String dbgUrl, channel;
    static PrintStream uartOut; // null for a TCP console
    static Socket client;

    interface Body { void run() throws Exception; }

    public static void main(String[] args) throws Exception {
        String file = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "-v", "--version" -> { System.out.println("basim, Beyond BA simulator, version " + VERSION); return; }
                case "-h", "--help" -> { usage(System.out); return; }
                case "-e" -> mi = true;
                case "-f" -> { if (++i == args.length) die("option -f needs a file name; try 'basim -h'"); file = args[i]; }
                default -> die("unknown option '" + args[i] + "'; try 'basim -h'");
            }
        }
        if (file == null) die("no configuration file given (-f); try 'basim -h'");
        readCfg(file);
        reset = num("cpu", "reset_vector", 0x100);
        pc = reset;
        delayr = num("memory", "delayr", 1);
        delayw = num("memory", "delayw", 1);
        limit = num("sim", "insn_limit", 0);
        note(String.format("basim %s: %s cpu ver 0x%x, %s endian, program at 0x%08x, config %s", VERSION,
                str("cpu", "arch", "ba2"), num("cpu", "ver", 0x2500), str("cpu", "endianess", "be"), reset, file));
        openConsole();
        if (num("debug", "enabled", 0) != 0 && str("dbg_soft", "server_url", null) != null) {
            dbgUrl = str("dbg_soft", "server_url", null);
            ServerSocket dbg = listen(dbgUrl, "dbg_soft");
            thread(() -> { while (true) holdDebugger(dbg.accept()); });
        }
        synchronized (Basim.class) {
            out(0, "info-rs232-channel", 0, channel);
            out(0, "info-rs232-status", 0, connected());
            out(0, "info-debug-channel", dbgUrl == null ? 1 : 0, dbgUrl == null ? "disabled" : dbgUrl);
            out(0, "info-program", 0, "running");
            uart(String.format("BA program started at 0x%08x", reset));
        }
        thread(Basim::simulate);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Pattern request = Pattern.compile("\\{\\s*(\\d{1,16})\\s*,\\s*\"(.*)\"\\s*\\}");
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            Matcher m = request.matcher(line);
            if (m.matches()) command(Long.parseLong(m.group(1)), m.group(2).trim());
            else if (line.startsWith("{")) note("malformed request: " + line);
            else if (!line.isEmpty()) command(0, line);
        }
        quit();
    }

    static void usage(PrintStream o) {
        o.println("Usage: basim [-v] [-h] [-e] -f SIM.CFG");
        o.println("  -f SIM.CFG  simulator configuration (cpu, memory, debug, dbg_soft, uart, rs232_* sections)");
        o.println("  -e          machine interface: {qid,\"command\"} on stdin, {qid,\"command\",status,\"payload\"} on stdout");
        o.println("  -v          print the version and exit");
        o.println("  -h          print this help and exit");
    }

    static void die(String msg) {
        System.err.println("basim: " + msg);
        System.exit(1);
    }

    static void note(String msg) { System.err.println("basim: " + msg); }

    static void thread(Body body) {
        Thread t = new Thread(() -> { try { body.run(); } catch (Exception e) { note(e.toString()); } });
        t.setDaemon(true);
        t.start();
    }

    // ---- sim.cfg ----

    static void readCfg(String file) {
        String text = null;
        try { text = Files.readString(Path.of(file)); } catch (IOException e) { die("cannot read configuration file '" + file + "': " + e); }
        // drop /* */ and // comments outside "strings", keeping the line breaks
        text = Pattern.compile("(\"[^\"\\n]*\")|/\\*[\\s\\S]*?\\*/|//[^\\n]*").matcher(text).replaceAll(m ->
                Matcher.quoteReplacement(m.group(1) != null ? m.group(1) : m.group().replaceAll("[^\\n]", "")));
        Pattern section = Pattern.compile("section\\s+(\\w+)"), key = Pattern.compile("(\\w+)\\s*=\\s*(.*)");
        Map<String, String> sec = null;
        int n = 0;
        for (String line : text.split("\n")) {
            n++;
            line = line.trim();
            Matcher m;
            if (line.isEmpty()) continue;
            if (sec == null && (m = section.matcher(line)).matches()) {
                sec = new LinkedHashMap<>();
                cfg.putIfAbsent(m.group(1), sec); // of two sections with one name the first counts
            } else if (sec != null && line.equals("end")) sec = null;
            else if (sec != null && (m = key.matcher(line)).matches()) sec.put(m.group(1), m.group(2).trim());
            else die(file + ":" + n + ": syntax error: " + line);
        }
        if (sec != null) die(file + ": 'end' missing at end of file");
    }

    static String str(String section, String key, String dflt) {
        String v = cfg.getOrDefault(section, Map.of()).get(key);
        if (v == null) return dflt;
        if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        return v;
    }

    static long num(String section, String key, long dflt) {
        String v = str(section, key, null);
        try {
            return v == null ? dflt : v.matches("(?i)[+-]?0x.*") ? Long.decode(v) : Long.parseLong(v);
        } catch (NumberFormatException e) {
            die("section " + section + ": " + key + " = " + v + ": not a number");
            return dflt;
        }
    }

    static ServerSocket listen(String url, String what) {
        Matcher m = Pattern.compile("(?:\\w+://)?([^:/]+):(\\d+)/?").matcher(url);
        if (!m.matches()) die(what + ": bad url '" + url + "'");
        try {
            return new ServerSocket(Integer.parseInt(m.group(2)), 5, InetAddress.getByName(m.group(1)));
        } catch (IOException e) {
            die(what + ": cannot listen on " + url + ": " + e.getMessage());
            return null;
        }
    }

    // ---- UART console and debugger port ----

    static void openConsole() throws IOException {
        if (cfg.containsKey("rs232_tcp")) {
            String url = str("rs232_tcp", "url", "localhost:11111");
            ServerSocket server = listen(url, "rs232_tcp");
            channel = "tcp://" + url;
            thread(() -> { while (true) serveConsole(server.accept()); });
        } else if (cfg.containsKey("rs232_file")) {
            String f = str("rs232_file", "out", "console.output.txt");
            uartOut = new PrintStream(new FileOutputStream(f), true);
            channel = "file:" + f;
        } else if (cfg.containsKey("rs232_fd")) {
            uartOut = num("rs232_fd", "out", 1) == 2 ? System.err : System.out;
            channel = "fd:" + num("rs232_fd", "out", 1);
        } else {
            uartOut = System.out; // rs232_xterm, rs232_tty or none: this stand-in opens no window
            channel = cfg.containsKey("rs232_xterm") ? "xterm" : "stdout";
        }
    }

    static String connected() { return uartOut != null || client != null ? "connected" : "disconnected"; }

    // One client at a time (a new one replaces the old); the program echoes each line typed there.
    static void serveConsole(Socket s) throws IOException {
        synchronized (Basim.class) {
            if (client != null) client.close();
            client = s;
            out(0, "info-rs232-status", 0, "connected");
            List<String> waiting = new ArrayList<>(backlog);
            backlog.clear();
            waiting.forEach(Basim::uart);
        }
        StringBuilder typed = new StringBuilder();
        try (InputStream in = s.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                if (b != '\r' && b != '\n') typed.append((char) b);
                else if (typed.length() > 0) {
                    uart("echo: " + typed);
                    typed.setLength(0);
                }
            }
        } catch (IOException e) { /* client gone */ }
        synchronized (Basim.class) {
            if (client == s) {
                client = null;
                out(0, "info-rs232-status", 0, "disconnected");
            }
        }
    }

    static synchronized void uart(String line) {
        if (uartOut != null) {
            uartOut.println(line);
            uartOut.flush();
            return;
        }
        if (client != null) {
            try {
                client.getOutputStream().write((line + "\r\n").getBytes());
                return;
            } catch (IOException e) { client = null; }
        }
        if (backlog.size() < 100) backlog.add(line);
    }

    static void holdDebugger(Socket s) {
        note("debugger connected from " + s.getRemoteSocketAddress());
        thread(() -> { try (s; InputStream in = s.getInputStream()) { while (in.read() >= 0) { } } note("debugger disconnected"); });
    }

    // ---- the CPU ----

    // The program: init code at reset..+0x3c, then a main loop at +0x40..+0xbc that calls a
    // subroutine at +0x200..+0x22c; every fourth instruction is a load or store.
    static void step() {
        long main = reset + 0x40, sub = reset + 0x200, next = pc + 4, c = 1;
        if (pc == main + 0x20) { ret = pc + 4; next = sub; c = 2; }
        else if (pc == sub + 0x2c) { next = ret; c = 2; }
        else if (pc == main + 0x7c) {
            next = main;
            c = 2;
            if (++loops % 2048 == 0) uart("Hello from the BA program: loop " + loops + ", " + (insns + 1) + " instructions");
        } else if ((pc & 0xc) == 0xc) c = 1 + ((pc & 0x10) != 0 ? delayw : delayr);
        long[] p = profile.computeIfAbsent(pc, a -> new long[2]);
        p[0]++;
        p[1] += c;
        insns++;
        cycles += c;
        pc = next;
        if (limit > 0 && insns >= limit) {
            finished = true;
            running = false;
            uart("BA program exited after " + insns + " instructions");
            out(0, "info-program", 0, "execution completed normally");
            out(0, "info-simulator", 0, "terminating");
        }
    }

    static void simulate() throws InterruptedException {
        for (long last = System.nanoTime(); ; ) {
            Thread.sleep(10);
            long now = System.nanoTime(), n = (now - last) * RATE / 1_000_000_000L;
            last = now;
            synchronized (Basim.class) {
                for (long i = 0; i < n && running; i++) step();
            }
        }
    }

    // ---- commands ----

    static synchronized void command(long qid, String cmd) {
        String c = cmd.toLowerCase().replaceAll("\\s+", "-");
        c = Map.of("info-dbgchn", "info-debug-channel", "info-rs232chn", "info-rs232-channel",
                "info-rs232", "info-rs232-status", "info-sim", "info-simulator").getOrDefault(c, c);
        String state = finished ? "execution completed normally" : running ? "running" : "stopped";
        if (qid != 0) running = false; // the simulator takes the request at its command line
        int fin = finished ? 1 : 0;
        switch (c) {
            case "q", "quit" -> quit();
            case "cont", "c" -> { running = !finished; if (qid != 0) out(qid, c, 0, finished ? state : "running"); }
            case "stats-counters" -> out(qid, c, 0, "{" + fin + "," + insns + "," + cycles + "}");
            case "stats-profile" -> {
                StringJoiner j = new StringJoiner(",", "{" + fin + ",tprofile{", "}}");
                profile.forEach((a, p) -> j.add("(" + a + "," + p[0] + "," + p[1] + ")"));
                out(qid, c, 0, j.toString());
            }
            case "info" -> out(qid, c, 0, String.format("basim %s, %s cpu ver 0x%x, %s endian, pc 0x%08x, program %s",
                    VERSION, str("cpu", "arch", "ba2"), num("cpu", "ver", 0x2500), str("cpu", "endianess", "be"), pc, state));
            case "info-program" -> out(qid, c, 0, state);
            case "info-simulator" -> out(qid, c, 0, finished ? "terminating" : state);
            case "info-debug-channel" -> out(qid, c, dbgUrl == null ? 1 : 0, dbgUrl == null ? "disabled" : dbgUrl);
            case "info-rs232-channel" -> out(qid, c, 0, channel);
            case "info-rs232-status" -> out(qid, c, 0, connected());
            case "help" -> out(qid, c, 0, "cont, q, info, info-program, info-simulator, info-debug-channel, "
                    + "info-rs232-channel, info-rs232-status, stats-counters, stats-profile, help");
            default -> out(qid, cmd, 1, "unknown command");
        }
    }

    static synchronized void quit() {
        out(0, "stats-counters", 0, "{1," + insns + "," + cycles + "}");
        note("simulation ended: " + insns + " instructions, " + cycles + " cycles");
        System.exit(0);
    }

    static synchronized void out(long qid, String cmd, int status, String payload) {
        System.out.println(mi ? "{" + qid + ",\"" + cmd + "\"," + status + ",\"" + payload + "\"}"
                : cmd + (status == 0 ? ": " : ": error: ") + payload);
        System.out.flush();
    }
}
