// Stand-in server: the console actions, one per line (see HELP). Each runs on the server thread; chat goes on
// to an async chat thread as on a real server. Outcomes print as "[server] ..." lines.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityTargetEvent.TargetReason;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class StandinActions {
    static final String HELP = String.join("\n",
            "op <player> | deop <player> | perm <player> <permission> <true|false>",
            "world <name>                            create a world",
            "join <player> [world x y z] | quit <player>",
            "cmd <player> <command line>             the player runs a command (no slash)",
            "console <command line>                  the console runs a command",
            "tab <player|console> <command line>     tab completion (a trailing space completes the next word)",
            "attack <attacker> <victim>              melee; players by name, mobs by id",
            "shoot <shooter> <victim>                arrow",
            "spawn <type> <world> <x> <y> <z>         spawn a mob; prints its id, e.g. zombie-1",
            "target <mob> <player|none>              the mob targets a player",
            "move <player> <x> <y> <z>               walk within the world",
            "tp <player> <world> <x> <y> <z>          teleport",
            "region <world> <name> <x1> <y1> <z1> <x2> <y2> <z2>   define a WorldGuard cuboid region",
            "modrinth <projectId> <version...>       versions Modrinth serves, newest first (modrinth <id> status 500)",
            "give <player> <material> [amount]       put items into the player's inventory",
            "inv <player>                            show the open inventory (else the player's own, by raw slot)",
            "click <player> <slot> [left|right|shift_left|shift_right]   click a raw slot of the open view",
            "                                        (chest open: chest slots, then storage, then hotbar;",
            "                                        nothing open: storage 9-35, hotbar 36-44)",
            "drag <player> <slot> [slot...]          drag the cursor stack over raw slots",
            "close <player>                          close the open dialog (Escape), else the open inventory",
            "dialog <player>                         show the open dialog (dialog API on: --dialogs)",
            "submit <player> <text...>               type the text into the dialog's field and press its yes button",
            "confirm <player> | cancel <player>      press the dialog's yes (a notice's only) or no button",
            "chat <player> <text>                    chat line",
            "wait <ticks> | stop | help");
    /**
     * Melee and arrow hits always deal these fixed amounts here, unlike a real server, where
     * damage depends on the weapon, attributes, enchantments and, for arrows, their speed.
     */
    private static final double MELEE_DAMAGE = 2.0;
    private static final double ARROW_DAMAGE = 3.0;
    private static final Set<EntityType> MONSTERS = EnumSet.of(EntityType.ZOMBIE, EntityType.SKELETON,
            EntityType.CREEPER, EntityType.SPIDER, EntityType.CAVE_SPIDER, EntityType.ENDERMAN, EntityType.WITCH,
            EntityType.BLAZE, EntityType.DROWNED, EntityType.HUSK, EntityType.STRAY, EntityType.WITHER_SKELETON,
            EntityType.PIGLIN, EntityType.ZOMBIFIED_PIGLIN, EntityType.PILLAGER, EntityType.VINDICATOR,
            EntityType.EVOKER, EntityType.ILLUSIONER, EntityType.RAVAGER, EntityType.VEX, EntityType.GUARDIAN,
            EntityType.SILVERFISH, EntityType.ENDERMITE, EntityType.WARDEN, EntityType.BREEZE, EntityType.GIANT,
            EntityType.WITHER);

    private final StandinServer server;
    private final Map<EntityType, AtomicInteger> mobCounters = new HashMap<>();
    private final AtomicInteger chatThreads = new AtomicInteger(1);

    StandinActions(StandinServer server) {
        this.server = server;
    }

    /** wait and stop, which must not run on the server thread. */
    void runOffThread(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equalsIgnoreCase("stop")) {
            server.stop();
        } else if (words.length == 2 && isInt(words[1])) {
            server.waitTicks(Integer.parseInt(words[1]));
        } else {
            say("usage: wait <ticks>");
        }
    }

    /** Runs one action on the server thread; returns what still runs elsewhere (chat), else null. */
    Future<?> run(String line) {
        String stripped = line.stripLeading();
        if (stripped.isEmpty() || stripped.startsWith("#")) {
            return null;
        }
        int space = stripped.indexOf(' ');
        String verb = (space < 0 ? stripped : stripped.substring(0, space)).toLowerCase(Locale.ROOT);
        String rest = space < 0 ? "" : stripped.substring(space + 1);
        String[] args = rest.isBlank() ? new String[0] : rest.trim().split("\\s+");
        switch (verb) {
            case "help" -> {
                for (String help : HELP.split("\n")) {
                    say(help);
                }
            }
            case "op", "deop" -> op(args, verb.equals("op"));
            case "perm" -> perm(args);
            case "world" -> world(args);
            case "join" -> join(args);
            case "quit" -> quit(args);
            case "cmd" -> cmd(rest);
            case "console" -> command(server.getConsoleSender(), rest.trim());
            case "tab" -> tab(rest);
            case "attack" -> attack(args);
            case "shoot" -> shoot(args);
            case "spawn" -> spawn(args);
            case "target" -> target(args);
            case "move" -> move(args);
            case "tp" -> tp(args);
            case "region" -> region(args);
            case "modrinth" -> modrinth(args);
            case "give" -> give(args);
            case "inv" -> inv(args);
            case "click" -> click(args);
            case "drag" -> drag(args);
            case "close" -> close(args);
            case "dialog", "confirm", "cancel" -> dialog(verb, args);
            case "submit" -> submit(rest);
            case "chat" -> {
                return chat(rest);
            }
            default -> say("unknown action: " + verb + " (try help)");
        }
        return null;
    }

    private void say(String text) {
        server.print("[server] " + text);
    }

    private static boolean isInt(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isNumbers(String[] args, int from, int count) {
        if (args.length < from + count) {
            return false;
        }
        for (int i = from; i < from + count; i++) {
            try {
                Double.parseDouble(args[i]);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    private StandinPlayer online(String name) {
        StandinPlayer player = server.player(name);
        if (player == null || !player.isOnline()) {
            say("no such player online: " + name);
            return null;
        }
        return player;
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) {
            say("no such world: " + name);
        }
        return world;
    }

    private void op(String[] args, boolean op) {
        if (args.length != 1) {
            say("usage: " + (op ? "op" : "deop") + " <player>");
            return;
        }
        server.permissions().setOp(args[0], op);
        say(op ? "Made " + args[0] + " a server operator" : "Made " + args[0] + " no longer a server operator");
    }

    private void perm(String[] args) {
        if (args.length != 3 || !(args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("false"))) {
            say("usage: perm <player> <permission> <true|false>");
            return;
        }
        server.permissions().set(args[0], args[1], Boolean.parseBoolean(args[2]));
        say(args[0] + " " + args[1] + " = " + args[2].toLowerCase(Locale.ROOT));
    }

    private void world(String[] args) {
        if (args.length != 1) {
            say("usage: world <name>");
            return;
        }
        boolean exists = server.getWorld(args[0]) != null;
        server.createWorld(args[0]);
        say(exists ? "world " + args[0] + " already exists" : "created world " + args[0]);
    }

    private void join(String[] args) {
        if (args.length != 1 && !(args.length == 5 && isNumbers(args, 2, 3))) {
            say("usage: join <player> [world x y z]");
            return;
        }
        String name = args[0];
        if (server.getPlayerExact(name) != null) {
            say(name + " is already online");
            return;
        }
        Location at;
        if (args.length == 5) {
            World world = world(args[1]);
            if (world == null) {
                return;
            }
            at = new Location(world, Double.parseDouble(args[2]), Double.parseDouble(args[3]), Double.parseDouble(args[4]));
        } else {
            at = ((StandinWorld) server.getWorlds().get(0)).spawn();
        }
        StandinPlayer player = server.addPlayer(name, at);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        server.getPluginManager().callEvent(event);
        if (event.getJoinMessage() != null) {
            say(event.getJoinMessage());
        }
    }

    private void quit(String[] args) {
        if (args.length != 1) {
            say("usage: quit <player>");
            return;
        }
        StandinPlayer player = online(args[0]);
        if (player == null) {
            return;
        }
        PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
        server.getPluginManager().callEvent(event);
        player.closeInventory();
        server.dialogs().forget(player);
        server.removePlayer(player);
        if (event.getQuitMessage() != null) {
            say(event.getQuitMessage());
        }
    }

    private void cmd(String rest) {
        String[] parts = rest.trim().split("\\s+", 2);
        if (parts.length != 2) {
            say("usage: cmd <player> <command line>");
            return;
        }
        StandinPlayer player = online(parts[0]);
        if (player != null) {
            command(player, parts[1]);
        }
    }

    private void command(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        if (line.isBlank()) {
            say("usage: cmd <player> <command line> | console <command line>");
            return;
        }
        try {
            server.dispatchCommand(sender, line);
        } catch (CommandException ex) {
            sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
            server.getLogger().log(Level.SEVERE, "Command exception: /" + line, ex.getCause() == null ? ex : ex.getCause());
        }
    }

    private void tab(String rest) {
        String stripped = rest.stripLeading();
        int space = stripped.indexOf(' ');
        if (space < 0) {
            say("usage: tab <player|console> <command line>");
            return;
        }
        String who = stripped.substring(0, space);
        String line = stripped.substring(space + 1);
        CommandSender sender;
        String prefix;
        if (who.equalsIgnoreCase("console")) {
            sender = server.getConsoleSender();
            prefix = "[console]";
        } else {
            sender = online(who);
            if (sender == null) {
                return;
            }
            prefix = "[" + sender.getName() + "]";
        }
        try {
            List<String> completions = server.tabComplete(sender, line);
            server.print(prefix + " tab: " + String.join(", ", completions));
        } catch (CommandException ex) {
            server.getLogger().log(Level.SEVERE, "Tab completion failed: /" + line, ex.getCause() == null ? ex : ex.getCause());
        }
    }

    private Entity entity(String name) {
        Entity entity = server.entity(name);
        if (entity == null) {
            say("no such player or mob: " + name);
        }
        return entity;
    }

    private static String name(Entity entity) {
        return entity instanceof StandinEntity standin ? standin.consoleName() : entity.getName();
    }

    private void attack(String[] args) {
        if (args.length != 2) {
            say("usage: attack <attacker> <victim>");
            return;
        }
        Entity attacker = entity(args[0]);
        Entity victim = attacker == null ? null : entity(args[1]);
        if (victim != null) {
            damage(attacker, victim, attacker, DamageCause.ENTITY_ATTACK, MELEE_DAMAGE, "hit");
        }
    }

    private void shoot(String[] args) {
        if (args.length != 2) {
            say("usage: shoot <shooter> <victim>");
            return;
        }
        Entity shooter = entity(args[0]);
        Entity victim = shooter == null ? null : entity(args[1]);
        if (victim == null) {
            return;
        }
        if (!(shooter instanceof StandinLivingEntity living)) {
            say(name(shooter) + " cannot shoot");
            return;
        }
        // The arrow never flies here: the victim takes the damage at once and the arrow is removed
        // afterwards, whereas a real arrow travels and can miss.
        StandinArrow arrow = living.launchArrow();
        try {
            damage(shooter, victim, arrow, DamageCause.PROJECTILE, ARROW_DAMAGE, "shot");
        } finally {
            arrow.remove();
        }
    }

    /** Fires the damage event with the damager; unless cancelled the victim loses the (final) damage. */
    private void damage(Entity attacker, Entity victim, Entity damager, DamageCause cause, double amount, String verb) {
        if (!(victim instanceof Damageable damageable) || ((StandinEntity) victim).isDead()) {
            say(name(victim) + " cannot be damaged");
            return;
        }
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, victim, cause, amount);
        server.getPluginManager().callEvent(event);
        String head = name(attacker) + " " + verb + " " + name(victim) + " for " + event.getDamage();
        if (event.isCancelled()) {
            say(head + " (cancelled)");
            return;
        }
        // Each hit here lands in full, even straight after another, unlike a real server, where a
        // living entity that was just hurt stays briefly immune to further damage.
        damageable.setHealth(Math.max(0.0, damageable.getHealth() - event.getFinalDamage()));
        say(head + " (health " + damageable.getHealth() + ")");
        if (damageable.getHealth() <= 0.0) {
            say(name(victim) + " died");
            // A dying player is healed and put at the first world's spawn straight away, where a
            // real server keeps the player dead until the client asks to respawn.
            if (victim instanceof StandinPlayer player) {
                player.setHealth(StandinLivingEntity.MAX_HEALTH);
                player.setLocation(((StandinWorld) server.getWorlds().get(0)).spawn());
            } else {
                ((StandinEntity) victim).remove();
            }
        }
    }

    private void spawn(String[] args) {
        if (args.length != 5 || !isNumbers(args, 2, 3)) {
            say("usage: spawn <type> <world> <x> <y> <z>");
            return;
        }
        EntityType type;
        try {
            type = EntityType.valueOf(args[0].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            type = null;
        }
        if (type == null || !type.isAlive() || !type.isSpawnable()) {
            say("cannot spawn " + args[0]);
            return;
        }
        World world = world(args[1]);
        if (world == null) {
            return;
        }
        Location at = new Location(world, Double.parseDouble(args[2]), Double.parseDouble(args[3]), Double.parseDouble(args[4]));
        String id = type.name().toLowerCase(Locale.ROOT) + "-"
                + mobCounters.computeIfAbsent(type, t -> new AtomicInteger(1)).getAndIncrement();
        StandinLivingEntity mob;
        if (MONSTERS.contains(type)) {
            mob = new StandinMonster(server, type, at, id);
        } else if (type == EntityType.ARMOR_STAND) {
            mob = new StandinLivingEntity(server, type, java.util.UUID.randomUUID(), at, id);
        } else {
            mob = new StandinMob(server, type, at, id);
        }
        server.addEntity(mob);
        say("spawned " + id + " at " + StandinServer.describe(at));
    }

    private void target(String[] args) {
        if (args.length != 2) {
            say("usage: target <mob> <player|none>");
            return;
        }
        Entity entity = entity(args[0]);
        if (entity == null) {
            return;
        }
        if (!(entity instanceof Mob mob)) {
            say(name(entity) + " is not a mob");
            return;
        }
        LivingEntity target = null;
        if (!args[1].equalsIgnoreCase("none")) {
            Entity wanted = entity(args[1]);
            if (wanted == null) {
                return;
            }
            if (!(wanted instanceof LivingEntity living)) {
                say(name(wanted) + " cannot be a target");
                return;
            }
            target = living;
        }
        // The reason given is CLOSEST_PLAYER for any target, even a mob, and FORGOT_TARGET for
        // none, unlike a real server, which takes the reason from whatever made the mob change
        // target.
        EntityTargetLivingEntityEvent event = new EntityTargetLivingEntityEvent(mob, target,
                target == null ? TargetReason.FORGOT_TARGET : TargetReason.CLOSEST_PLAYER);
        server.getPluginManager().callEvent(event);
        String wanted = target == null ? "nothing" : name(target);
        if (event.isCancelled()) {
            say(name(mob) + " targets " + wanted + " (cancelled)");
            return;
        }
        mob.setTarget(event.getTarget());
        say(name(mob) + " targets " + (event.getTarget() == null ? "nothing" : name(event.getTarget())));
    }

    private void move(String[] args) {
        if (args.length != 4 || !isNumbers(args, 1, 3)) {
            say("usage: move <player> <x> <y> <z>");
            return;
        }
        StandinPlayer player = online(args[0]);
        if (player == null) {
            return;
        }
        Location from = player.getLocation();
        Location to = new Location(from.getWorld(), Double.parseDouble(args[1]), Double.parseDouble(args[2]),
                Double.parseDouble(args[3]), from.getYaw(), from.getPitch());
        // The whole distance is one PlayerMoveEvent here, however far, in the same world, while a
        // real server gets many small moves from the client and rejects those that are too fast.
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getTo() == null) {
            say(player.getName() + " move to " + StandinServer.describe(to) + " (cancelled)");
            return;
        }
        player.setLocation(event.getTo());
        say(player.getName() + " moved to " + StandinServer.describe(event.getTo()));
    }

    private void tp(String[] args) {
        if (args.length != 5 || !isNumbers(args, 2, 3)) {
            say("usage: tp <player> <world> <x> <y> <z>");
            return;
        }
        StandinPlayer player = online(args[0]);
        World world = player == null ? null : world(args[1]);
        if (world == null) {
            return;
        }
        Location to = new Location(world, Double.parseDouble(args[2]), Double.parseDouble(args[3]), Double.parseDouble(args[4]));
        PlayerTeleportEvent event = new PlayerTeleportEvent(player, player.getLocation(), to,
                PlayerTeleportEvent.TeleportCause.COMMAND);
        if (server.teleport(event)) {
            say(player.getName() + " teleported to " + StandinServer.describe(player.getLocation()));
        } else {
            say(player.getName() + " teleport to " + StandinServer.describe(to) + " (cancelled)");
        }
    }

    private void region(String[] args) {
        if (args.length != 8) {
            say("usage: region <world> <name> <x1> <y1> <z1> <x2> <y2> <z2>");
            return;
        }
        int[] corners = new int[6];
        for (int i = 0; i < 6; i++) {
            if (!isInt(args[i + 2])) {
                say("usage: region <world> <name> <x1> <y1> <z1> <x2> <y2> <z2> (whole numbers)");
                return;
            }
            corners[i] = Integer.parseInt(args[i + 2]);
        }
        World world = world(args[0]);
        if (world == null) {
            return;
        }
        if (server.defineRegion(world, args[1], corners[0], corners[1], corners[2], corners[3], corners[4], corners[5])) {
            say("region " + args[1] + " defined in " + world.getName());
        } else {
            say("WorldGuard is not on this server");
        }
    }

    private void modrinth(String[] args) {
        if (args.length < 1) {
            say("usage: modrinth <projectId> <version...> | modrinth <projectId> status <code>");
            return;
        }
        if (args.length == 3 && args[1].equalsIgnoreCase("status") && isInt(args[2])) {
            server.modrinth().setStatus(args[0], Integer.parseInt(args[2]));
            say("modrinth " + args[0] + " answers status " + args[2]);
            return;
        }
        List<String> versions = Arrays.asList(args).subList(1, args.length);
        server.modrinth().setVersions(args[0], versions);
        say("modrinth " + args[0] + " serves " + (versions.isEmpty() ? "no versions" : String.join(", ", versions)));
    }

    private void give(String[] args) {
        if (args.length < 2 || args.length > 3 || (args.length == 3 && !isInt(args[2]))) {
            say("usage: give <player> <material> [amount]");
            return;
        }
        StandinPlayer player = online(args[0]);
        if (player == null) {
            return;
        }
        Material material = Material.matchMaterial(args[1]);
        if (material == null || !material.isItem()) {
            say("no such item: " + args[1]);
            return;
        }
        ItemStack item = new ItemStack(material, args.length == 3 ? Integer.parseInt(args[2]) : 1);
        // Items that do not fit are only reported and then lost, whereas the vanilla give command
        // drops the leftover items at the player.
        Map<Integer, ItemStack> left = player.getInventory().addItem(item);
        say("gave " + player.getName() + " " + StandinInventory.describe(item)
                + (left.isEmpty() ? "" : " (" + left.get(0).getAmount() + " did not fit)"));
    }

    private void inv(String[] args) {
        if (args.length != 1) {
            say("usage: inv <player>");
            return;
        }
        StandinPlayer player = online(args[0]);
        if (player == null) {
            return;
        }
        if (player.hasOpenInventory()) {
            for (String line : player.openView().top().describe(player.getName())) {
                server.print(line);
            }
        } else {
            // The player's own inventory, by the raw slots of the crafting view (what click and drag take).
            StandinInventoryView view = player.openView();
            ItemStack[] contents = player.getInventory().getContents();
            server.print("[" + player.getName() + "] inventory \"Inventory\" (" + contents.length + " slots)");
            java.util.TreeMap<Integer, ItemStack> byRaw = new java.util.TreeMap<>();
            for (int slot = 0; slot < contents.length; slot++) {
                if (contents[slot] != null) {
                    byRaw.put(view.rawSlotOfOwn(slot), contents[slot]);
                }
            }
            byRaw.forEach((raw, item) -> server.print("  " + raw + ": " + StandinInventory.describeWithLore(item)));
        }
        ItemStack cursor = player.getItemOnCursor();
        if (!cursor.isEmpty()) {
            server.print("  cursor: " + StandinInventory.describeWithLore(cursor));
        }
    }

    private void click(String[] args) {
        if (args.length < 2 || args.length > 3 || !isInt(args[1])) {
            say("usage: click <player> <slot> [left|right|shift_left|shift_right]");
            return;
        }
        StandinPlayer player = online(args[0]);
        if (player == null) {
            return;
        }
        ClickType click;
        try {
            click = args.length == 3 ? ClickType.valueOf(args[2].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
        } catch (IllegalArgumentException e) {
            say("no such click: " + args[2]);
            return;
        }
        StandinInventoryView view = player.openView();
        int slot = Integer.parseInt(args[1]);
        if (slot != StandinInventoryView.OUTSIDE && (slot < 0 || slot >= view.countSlots())) {
            say("slot " + slot + " is outside the view (0-" + (view.countSlots() - 1) + ")");
            return;
        }
        ItemStack current = view.getItem(slot);
        ItemStack cursor = player.getItemOnCursor();
        InventoryAction action = action(click, current, cursor, view, slot);
        InventoryClickEvent event = new InventoryClickEvent(view, view.getSlotType(slot), slot, click, action);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            say(player.getName() + " clicked " + slot + " (cancelled)");
            return;
        }
        apply(player, view, slot, action);
        say(player.getName() + " clicked " + slot + ": " + action.name().toLowerCase(Locale.ROOT));
    }

    private static InventoryAction action(ClickType click, ItemStack current, ItemStack cursor, StandinInventoryView view,
            int slot) {
        boolean hasItem = current != null && !current.isEmpty();
        boolean hasCursor = !cursor.isEmpty();
        if (slot == StandinInventoryView.OUTSIDE) {
            return hasCursor && (click == ClickType.LEFT || click == ClickType.RIGHT)
                    ? (click == ClickType.LEFT ? InventoryAction.DROP_ALL_CURSOR : InventoryAction.DROP_ONE_CURSOR)
                    : InventoryAction.NOTHING;
        }
        // With nothing open, a shift-click on the player's own slots gives NOTHING here, while a
        // real server moves the stack between the hotbar and the storage rows.
        if (click.isShiftClick()) {
            boolean otherIsChest = view.getInventory(slot) != view.getTopInventory()
                    ? view.getTopInventory().getType() != org.bukkit.event.inventory.InventoryType.CRAFTING : true;
            return hasItem && otherIsChest ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.NOTHING;
        }
        // Middle, double, number-key and drop clicks all give NOTHING here, whereas a real server
        // turns them into actions such as CLONE_STACK in creative, COLLECT_TO_CURSOR, HOTBAR_SWAP
        // and DROP_ONE_SLOT.
        if (click != ClickType.LEFT && click != ClickType.RIGHT) {
            return InventoryAction.NOTHING;
        }
        boolean left = click == ClickType.LEFT;
        if (!hasItem && !hasCursor) {
            return InventoryAction.NOTHING;
        }
        if (!hasCursor) {
            return left ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
        }
        if (!hasItem) {
            return left ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE;
        }
        if (current.isSimilar(cursor)) {
            return left ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE;
        }
        return InventoryAction.SWAP_WITH_CURSOR;
    }

    /** The plain move a click makes when nobody cancelled it. */
    private void apply(StandinPlayer player, StandinInventoryView view, int slot, InventoryAction action) {
        ItemStack current = view.getItem(slot) == null ? null : view.getItem(slot).clone();
        ItemStack cursor = player.getItemOnCursor().clone();
        switch (action) {
            case PICKUP_ALL -> {
                player.setItemOnCursor(current);
                view.setItem(slot, null);
            }
            case PICKUP_HALF -> {
                int taken = (current.getAmount() + 1) / 2;
                ItemStack picked = current.clone();
                picked.setAmount(taken);
                current.setAmount(current.getAmount() - taken);
                player.setItemOnCursor(picked);
                view.setItem(slot, current);
            }
            case PLACE_ALL, PLACE_ONE -> {
                int present = current == null ? 0 : current.getAmount();
                // The room ignores the inventory's own stack limit, which a real server also
                // applies, so an inventory set to hold fewer than 64 per slot can be overfilled
                // here.
                int room = Math.min(64, cursor.getMaxStackSize()) - present;
                int moved = Math.min(action == InventoryAction.PLACE_ONE ? 1 : cursor.getAmount(), Math.max(0, room));
                ItemStack placed = cursor.clone();
                placed.setAmount(present + moved);
                view.setItem(slot, placed);
                cursor.setAmount(cursor.getAmount() - moved);
                player.setItemOnCursor(cursor);
            }
            case SWAP_WITH_CURSOR -> {
                view.setItem(slot, cursor);
                player.setItemOnCursor(current);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory other = view.getInventory(slot) == view.getTopInventory() ? view.getBottomInventory()
                        : view.getTopInventory();
                Map<Integer, ItemStack> left = other.addItem(current);
                view.setItem(slot, left.isEmpty() ? null : left.get(0));
            }
            case DROP_ALL_CURSOR, DROP_ONE_CURSOR -> {
                ItemStack dropped = cursor.clone();
                dropped.setAmount(action == InventoryAction.DROP_ONE_CURSOR ? 1 : cursor.getAmount());
                cursor.setAmount(cursor.getAmount() - dropped.getAmount());
                player.setItemOnCursor(cursor);
                player.getWorld().dropItem(player.getLocation(), dropped);
            }
            default -> {
            }
        }
    }

    private void drag(String[] args) {
        if (args.length < 2 || !Arrays.stream(args).skip(1).allMatch(StandinActions::isInt)) {
            say("usage: drag <player> <slot> [slot...]");
            return;
        }
        StandinPlayer player = online(args[0]);
        if (player == null) {
            return;
        }
        ItemStack cursor = player.getItemOnCursor();
        if (cursor.isEmpty()) {
            say(player.getName() + " has nothing on the cursor to drag");
            return;
        }
        StandinInventoryView view = player.openView();
        List<Integer> slots = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            int slot = Integer.parseInt(args[i]);
            ItemStack present = slot >= 0 && slot < view.countSlots() ? view.getItem(slot) : null;
            if (slot < 0 || slot >= view.countSlots() || (present != null && !present.isSimilar(cursor))) {
                say("cannot drag over slot " + slot);
                return;
            }
            if (!slots.contains(slot)) {
                slots.add(slot);
            }
        }
        // The cursor is split evenly with at least one per slot, so 5 items over 3 slots give 1
        // each with 2 left on the cursor, and 2 items over 3 slots fill only the first two. A real
        // client never adds more slots than it has items and turns a one-slot drag into a plain
        // click, which this code does not do.
        int each = Math.max(1, cursor.getAmount() / slots.size());
        int remaining = cursor.getAmount();
        Map<Integer, ItemStack> newItems = new HashMap<>();
        for (int slot : slots) {
            if (remaining <= 0) {
                break;
            }
            ItemStack present = view.getItem(slot);
            int have = present == null ? 0 : present.getAmount();
            int added = Math.min(Math.min(each, remaining), Math.min(64, cursor.getMaxStackSize()) - have);
            if (added <= 0) {
                continue;
            }
            ItemStack stack = cursor.clone();
            stack.setAmount(have + added);
            newItems.put(slot, stack);
            remaining -= added;
        }
        ItemStack newCursor = null;
        if (remaining > 0) {
            newCursor = cursor.clone();
            newCursor.setAmount(remaining);
        }
        // The false argument makes this an even (left-button) drag; a right-button drag that
        // places one item per slot is never produced here.
        InventoryDragEvent event = new InventoryDragEvent(view, newCursor, cursor.clone(), false, newItems);
        server.getPluginManager().callEvent(event);
        String over = String.join(", ", slots.stream().map(String::valueOf).toList());
        if (event.isCancelled()) {
            say(player.getName() + " dragged over " + over + " (cancelled)");
            return;
        }
        for (Map.Entry<Integer, ItemStack> entry : newItems.entrySet()) {
            view.setItem(entry.getKey(), entry.getValue());
        }
        player.setItemOnCursor(event.getCursor());
        say(player.getName() + " dragged over " + over);
    }

    private void close(String[] args) {
        if (args.length != 1) {
            say("usage: close <player>");
            return;
        }
        StandinPlayer player = online(args[0]);
        if (player == null || server.dialogs().escape(player)) {
            return;
        }
        if (!player.hasOpenInventory()) {
            say(player.getName() + " has no inventory open");
            return;
        }
        player.closeInventory();
    }

    private void dialog(String verb, String[] args) {
        if (args.length != 1) {
            say("usage: " + verb + " <player>");
            return;
        }
        StandinPlayer player = online(args[0]);
        if (player == null) {
            return;
        }
        switch (verb) {
            case "dialog" -> server.dialogs().describe(player);
            case "confirm" -> server.dialogs().confirm(player);
            default -> server.dialogs().cancel(player);
        }
    }

    /** The text is everything after the player's name, spaces kept; none submits an empty field. */
    private void submit(String rest) {
        String[] parts = rest.stripLeading().split(" ", 2);
        if (parts[0].isEmpty()) {
            say("usage: submit <player> <text...>");
            return;
        }
        StandinPlayer player = online(parts[0]);
        if (player != null) {
            server.dialogs().submit(player, parts.length > 1 ? parts[1] : "");
        }
    }

    /** Fires the chat event off the server thread; unless cancelled every recipient gets the formatted line. */
    private Future<?> chat(String rest) {
        String[] parts = rest.stripLeading().split(" ", 2);
        if (parts.length != 2 || parts[1].isBlank()) {
            say("usage: chat <player> <text>");
            return null;
        }
        StandinPlayer player = online(parts[0]);
        if (player == null) {
            return null;
        }
        String text = parts[1];
        return CompletableFuture.runAsync(() -> {
            Set<Player> recipients = new LinkedHashSet<>(server.getOnlinePlayers());
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, text, recipients);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                say("chat from " + player.getName() + " (cancelled)");
                return;
            }
            // Only the recipients are sent the formatted line, while a real server also logs each
            // chat line to its console.
            String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
            for (Player recipient : event.getRecipients()) {
                recipient.sendMessage(line);
            }
        }, runnable -> {
            Thread thread = new Thread(runnable, "Async Chat Thread - #" + chatThreads.getAndIncrement());
            thread.setDaemon(true);
            thread.start();
        });
    }
}
