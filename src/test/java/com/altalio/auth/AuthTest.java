package com.altalio.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Host;

public class AuthTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Host host;

    private Path data(String name) throws Exception {
        // Creates the data folder under the temporary root on each call, so files can be written
        // before the host starts.
        return Files.createDirectories(folder.getRoot().toPath().resolve("plugins/Security")).resolve(name);
    }

    private void start(boolean bob) throws Exception {
        if (bob) {
            Files.writeString(data("users.json"), "{\"bob\":{\"password\":\"pw\",\"lastIP\":\"1.1.1.1\"}}");
        }
        host = new Host(getClass().getClassLoader(), folder.getRoot());
    }

    private String users() throws Exception {
        return Files.readString(data("users.json"));
    }

    /**
     * Called with no lines it just returns the player, which the helpers below use to read state.
     */
    private Player run(String name, String... lines) {
        for (String line : lines) {
            host.line(line.replace("$", name));
        }
        return host.server.players.get(name);
    }

    private String all(String name) {
        return String.join("\n", run(name).received);
    }

    private boolean apple(String name) {
        return run(name).getInventory().toString().contains("APPLE");
    }

    /**
     * A player counts as held when a break action comes back cancelled.
     */
    private boolean held(String name) {
        return host.act("break", name).isCancelled();
    }

    private void solve(String name) {
        // Reads the answer straight from the plugin's map, looked up by the lower-case name the
        // plugin uses.
        run(name, "$ /cap " + ((RTNAuth) host.plugin).getCaptchaDataMap().get(name.toLowerCase()).getAnswer());
    }

    @Test
    public void enableWritesConfigReadsUsersDisableSavesThem() throws Exception {
        start(true);
        assertTrue(Files.readString(data("config.yml")).matches("(?s).*enabled: true.*command: /register.*- recovery_phrase\n"));
        run("Ann", "join $ 2.2.2.2", "$ /auth");
        assertTrue(all("Ann").endsWith("/auth help"));
        run("Ann", "$ /auth help");
        assertTrue(all("Ann").endsWith("справку"));
        // Deleting the file first shows that onDisable writes bob back rather than the old file
        // surviving.
        Files.delete(data("users.json"));
        host.plugin.onDisable();
        assertTrue(users().contains("\"pw\""));
    }

    @Test
    public void newPlayerIsShownRegistrationAndHeld() throws Exception {
        start(false);
        // Ann is given an apple, quits and rejoins while still unregistered, so she must stay
        // without it, with two effects, flying and invulnerable.
        Player ann = run("Ann", "join $ 2.2.2.2", "give $ APPLE", "quit $", "join $ 2.2.2.2");
        assertTrue(all("Ann").contains("title: \u00a7aRTN OS") && all("Ann").endsWith("решение примера."));
        assertTrue(!apple("Ann") && ann.effects.size() == 2 && ann.flying && ann.invulnerable);
    }

    @Test
    public void playerFromLastIpIsLetIn() throws Exception {
        start(true);
        // Rejoining from his stored last IP, Bob keeps the apple and is not held.
        Player bob = run("Bob", "join $ 1.1.1.1", "give $ APPLE", "quit $", "join $ 1.1.1.1");
        assertTrue(apple("Bob") && bob.effects.isEmpty() && !bob.flying && !held("Bob"));
        assertTrue(all("Bob").contains("нет необходимости"));
    }

    @Test
    public void playerFromOtherIpMustLoginAndGetsItemsBackOnQuit() throws Exception {
        start(true);
        // From another IP Bob is held without his items, and quitting hands them back.
        run("Bob", "join $ 1.1.1.1", "give $ APPLE", "quit $", "join $ 2.2.2.2");
        assertTrue(all("Bob").contains("title: \u00a7cАвторизация") && held("Bob") && !apple("Bob"));
        run("Bob", "quit $");
        assertTrue(apple("Bob"));
    }

    @Test
    public void botNicknameAndSixthPlayerFromOneIpAreKicked() throws Exception {
        start(false);
        assertFalse(run("xBoTx", "join $ 1.1.1.1").online);
        for (int i = 0; i < 6; i++) {
            run("p" + i, "join $ 3.3.3.3");
        }
        assertTrue(run("p4").online && !run("p5").online && all("p5").contains("максимум 5"));
    }

    @Test
    public void heldPlayerCanDoNothing() throws Exception {
        start(true);
        run("Bob", "join $ 1.1.1.1");
        run("Ann", "join $ 2.2.2.2", "$ /spawn");
        assertTrue(all("Ann").endsWith("Сначала авторизуйтесь!"));
        // Each action is cancelled for Ann, who is not logged in, and allowed for Bob, let in by
        // his last IP.
        for (String action : "move drop pickup break place damage food click interact".split(" ")) {
            assertTrue(host.act(action, "Ann").isCancelled() && !host.act(action, "Bob").isCancelled());
        }
    }

    @Test
    public void quitEndsLoginAndDropsCaptcha() throws Exception {
        start(true);
        // A login from a new IP leaves a pending sum; after quitting, the map must be empty and
        // the rejoin held again.
        run("Bob", "join $ 1.1.1.1", "quit $", "join $ 2.2.2.2", "$ /log pw", "quit $", "join $ 2.2.2.2");
        assertTrue(((RTNAuth) host.plugin).getCaptchaDataMap().isEmpty() && held("Bob"));
    }

    @Test
    public void registerAsksSumThenLetsIn() throws Exception {
        start(false);
        run("Ann", "join $ 2.2.2.2", "$ /reg a@b.c");
        assertTrue(all("Ann").endsWith("/register \"email\" \"password\""));
        // The answers -1 and "word" both fail, so Ann stays held although her account is already
        // saved.
        run("Ann", "$ /reg a@b.c secret", "$ /cap -1", "$ /cap word");
        assertTrue(users().contains("\"secret\",\n    \"email\": \"a@b.c\",\n    \"ip\": \"2.2.2.2\",\n    \"registrationDate\""));
        assertTrue(held("Ann"));
        solve("Ann");
        assertTrue(!held("Ann") && !host.act("move", "Ann").isCancelled() && run("Ann").effects.isEmpty());
        run("Ann", "$ /register a@b.c secret");
        assertTrue(all("Ann").endsWith("/login пароль."));
    }

    @Test
    public void registerFollowsConfig() throws Exception {
        // Captcha off and fields ordered password, email, birth_date; the arguments follow that
        // order and login ends without a sum.
        Files.writeString(data("config.yml"), "captcha:\n  enabled: false\nregister:\n  command: /register \"password\" \"email\" \"birth_date\"\n");
        start(false);
        run("Ann", "join $ 2.2.2.2", "$ /register secret a@b.c 01.02.2000");
        assertTrue(users().contains("\"secret\",\n    \"email\": \"a@b.c\"") && users().contains("\"01.02.2000\"") && !held("Ann"));
    }

    @Test
    public void loginChecksPasswordThenSum() throws Exception {
        start(true);
        run("Bob", "join $ 1.1.1.1", "give $ APPLE", "quit $", "join $ 2.2.2.2", "$ /login bad");
        assertTrue(held("Bob") && all("Bob").endsWith("Неверный пароль!"));
        run("Bob", "$ /login pw");
        solve("Bob");
        run("Bob", "quit $", "join $ 2.2.2.2");
        assertTrue(!held("Bob") && apple("Bob"));
    }

    @Test
    public void profileCommandsNeedLoginAndValidDate() throws Exception {
        start(true);
        run("Bob", "join $ 2.2.2.2", "$ /email evil", "$ /login pw");
        solve("Bob");
        // The 31.02.2000 and "завтра" dates both fail, so splitting on the error text yields three
        // parts.
        run("Bob", "$ /email b@c.d", "$ /date 31.02.2000", "$ /date завтра", "$ /date 01.02.2000", "$ /phrase my secret words");
        assertTrue(users().matches("(?s).*\"b@c.d\".*\"01.02.2000\",\n    \"recoveryPhrase\": \"my secret words\".*") && !users().contains("evil"));
        assertTrue(all("Bob").split("Неверная дата").length == 3);
    }
}
