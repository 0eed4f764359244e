// Stand-in host: does the part of Minecraft and its mod loader that this mod needs. It constructs the
// @Mod class, joins one player with a server and a client side, ticks 20 times a second and shows the
// open screen in a window. Tests start the mod and join players through it.
package standin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.lwjgl.glfw.GLFW;

/**
 * Plays the game's part for one mod in a single JVM, so it does less than Minecraft and NeoForge:
 * attachments, packets, input and ticks are all handled in this class rather than by a server, a
 * network connection and a GLFW window.
 */
public class StandInHost {

    public static final IEventBus MOD_BUS = BusBuilder.builder().build();
    private static final Path PLAYER_DATA = FMLPaths.GAMEDIR.get().resolve("playerdata");
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    private static boolean loaded;

    /** Once per JVM: constructs the @Mod class of the mod id in META-INF/neoforge.mods.toml, then posts the mod bus events. */
    public static synchronized void loadMod() throws Exception {
        if (loaded) return;
        loaded = true;
        URL tomlUrl = StandInHost.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        Path toml = Path.of(tomlUrl.toURI());
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(toml));
        if (!modId.find()) throw new IllegalStateException("No modId in " + toml);
        Path root = toml.getParent().getParent();
        Class<?> modClass = null;
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), ".");
                Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, StandInHost.class.getClassLoader());
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId.group(1))) modClass = c;
            }
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId.group(1) + "\") class");
        // Real FML accepts several constructor parameter combinations, including a ModContainer;
        // this host only looks up a public (IEventBus, Dist) constructor and always passes
        // Dist.CLIENT.
        modClass.getConstructor(IEventBus.class, Dist.class).newInstance(MOD_BUS, Dist.CLIENT);
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
        MOD_BUS.post(new RegisterKeyMappingsEvent());
    }

    /** Joins a player with items given as "minecraft:iron_sword=16"; its saved data is loaded first. */
    public static ServerPlayer join(String name, int permissionLevel, String... items) throws IOException {
        ServerPlayer player = new ServerPlayer(name, permissionLevel);
        for (String item : items) {
            String[] parts = item.split("=");
            ResourceLocation id = ResourceLocation.tryParse(parts[0]);
            if (id == null || !BuiltInRegistries.ITEM.keySet().contains(id)) System.out.println("Unbekanntes Item: " + parts[0]);
            player.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(id), Integer.parseInt(parts[1])));
        }
        // Minecraft keeps player data as NBT in a .dat file named by the player's UUID, but here
        // it is a properties file named by the player name, and each attachment tag is rebuilt
        // with putInt only.
        Path saved = PLAYER_DATA.resolve(name + ".properties");
        if (Files.exists(saved)) {
            Properties props = new Properties();
            try (Reader r = Files.newBufferedReader(saved)) {
                props.load(r);
            }
            for (ResourceLocation id : NeoForgeRegistries.ATTACHMENT_TYPES.keySet()) {
                CompoundTag tag = new CompoundTag();
                for (String key : props.stringPropertyNames()) {
                    if (key.startsWith(id + "/")) tag.putInt(key.substring(id.toString().length() + 1), Integer.parseInt(props.getProperty(key)));
                }
                attachment(player, id).deserializeNBT(REGISTRIES, tag);
            }
        }
        PacketDistributor.PLAYERS.removeIf(p -> p.getScoreboardName().equals(name));
        PacketDistributor.PLAYERS.add(player);
        Minecraft.getInstance().player = new LocalPlayer(name, permissionLevel);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** The player comes back as a new ServerPlayer, keeping the attachments marked copyOnDeath. */
    public static ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer player = new ServerPlayer(old.getScoreboardName(), old.getPermissionLevel());
        for (ResourceLocation id : NeoForgeRegistries.ATTACHMENT_TYPES.keySet()) {
            if (NeoForgeRegistries.ATTACHMENT_TYPES.get(id).copyOnDeath) {
                attachment(player, id).deserializeNBT(REGISTRIES, attachment(old, id).serializeNBT(REGISTRIES));
            }
        }
        PacketDistributor.PLAYERS.set(PacketDistributor.PLAYERS.indexOf(old), player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    /** Saves the player's attachments to run/playerdata/NAME.properties. */
    public static void save(ServerPlayer player) throws IOException {
        Properties props = new Properties();
        for (ResourceLocation id : NeoForgeRegistries.ATTACHMENT_TYPES.keySet()) {
            CompoundTag tag = attachment(player, id).serializeNBT(REGISTRIES);
            // Every tag value is written through getInt, so only int data is kept between runs,
            // unlike real NBT saving, which keeps every tag type.
            for (String key : tag.getAllKeys()) props.setProperty(id + "/" + key, String.valueOf(tag.getInt(key)));
        }
        Files.createDirectories(PLAYER_DATA);
        try (Writer w = Files.newBufferedWriter(PLAYER_DATA.resolve(player.getScoreboardName() + ".properties"))) {
            props.store(w, "Stand-in player data");
        }
    }

    /** One tick: the client, then each server player, then the packets sent meanwhile arrive. */
    public static void tick() {
        // Only the Post phases are posted, while NeoForge also fires Pre events for client and
        // player ticks; packets sent during the tick reach their handlers at the end through
        // deliver, not over a connection.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        for (ServerPlayer p : List.copyOf(PacketDistributor.PLAYERS)) {
            p.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        }
        PacketDistributor.deliver();
    }

    /** Every attachment type the stand-in knows is serializable. */
    @SuppressWarnings("unchecked")
    private static INBTSerializable<CompoundTag> attachment(Player player, ResourceLocation id) {
        return (INBTSerializable<CompoundTag>) player.getData(
                () -> (AttachmentType<Object>) NeoForgeRegistries.ATTACHMENT_TYPES.get(id));
    }

    private static String status(ServerPlayer player) {
        Map<ResourceLocation, Integer> items = new LinkedHashMap<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (!s.isEmpty()) items.merge(BuiltInRegistries.ITEM.getKey(s.getItem()), s.getCount(), Integer::sum);
        }
        StringBuilder sb = new StringBuilder("Inventar: " + items + "\nAttribute:");
        for (ResourceLocation id : BuiltInRegistries.ATTRIBUTE.keySet()) {
            sb.append(' ').append(id).append('=').append(player.getAttribute(BuiltInRegistries.ATTRIBUTE.getHolder(id).get()).getValue());
        }
        sb.append("\nEffekte:");
        for (MobEffectInstance e : player.getActiveEffects()) sb.append(' ').append(((Holder.Reference<MobEffect>) e.getEffect()).key()).append(" Stufe ").append(e.getAmplifier() + 1);
        for (ResourceLocation id : NeoForgeRegistries.ATTACHMENT_TYPES.keySet()) {
            CompoundTag tag = attachment(player, id).serializeNBT(REGISTRIES);
            sb.append('\n').append(id).append(':');
            for (String key : tag.getAllKeys()) sb.append(' ').append(key).append('=').append(tag.getInt(key));
        }
        return sb.toString();
    }

    /** Arguments: --op for permission level 2, and items as minecraft:iron_sword=16. */
    public static void main(String[] args) throws Exception {
        int permissionLevel = 0;
        List<String> items = new ArrayList<>();
        for (String a : args) {
            if (a.equals("--op")) permissionLevel = 2;
            else items.add(a);
        }
        loadMod();
        ServerPlayer player = join("Dev", permissionLevel, items.toArray(String[]::new));
        Minecraft mc = Minecraft.getInstance();

        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                Point m = getMousePosition();
                if (mc.screen != null) {
                    // The partial tick is always 0, where the game passes the fraction of a tick
                    // since the last one; a cursor outside the panel is passed as -1, -1.
                    mc.screen.render(new GuiGraphics((Graphics2D) g), m != null ? m.x : -1, m != null ? m.y : -1, 0);
                } else {
                    g.setColor(new Color(0x4A6A3A));
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setColor(Color.WHITE);
                    g.drawString("K \u00f6ffnet den Skill Tree", 10, 20);
                }
            }
        };
        panel.setPreferredSize(new Dimension(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT));
        panel.setFocusable(true);
        MouseAdapter mouse = new MouseAdapter() {
            private int button, lastX, lastY;

            @Override
            public void mousePressed(MouseEvent e) {
                Screen.shiftDown = e.isShiftDown();
                button = e.getButton() == MouseEvent.BUTTON3 ? 1 : e.getButton() == MouseEvent.BUTTON2 ? 2 : 0;
                lastX = e.getX();
                lastY = e.getY();
                if (mc.screen != null) mc.screen.mouseClicked(e.getX(), e.getY(), button);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (mc.screen != null) mc.screen.mouseDragged(e.getX(), e.getY(), button, e.getX() - lastX, e.getY() - lastY);
                lastX = e.getX();
                lastY = e.getY();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (mc.screen != null) mc.screen.mouseReleased(e.getX(), e.getY(), button);
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (mc.screen != null) mc.screen.mouseScrolled(e.getX(), e.getY(), 0, -e.getPreciseWheelRotation());
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        panel.addMouseWheelListener(mouse);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                Screen.shiftDown = e.isShiftDown();
                // The game takes GLFW key codes; letters and digits match AWT's.
                int key = switch (e.getKeyCode()) {
                    case KeyEvent.VK_ESCAPE -> GLFW.GLFW_KEY_ESCAPE;
                    case KeyEvent.VK_BACK_SPACE -> GLFW.GLFW_KEY_BACKSPACE;
                    case KeyEvent.VK_ENTER -> GLFW.GLFW_KEY_ENTER;
                    default -> e.getKeyCode();
                };
                // The game passes the GLFW scancode and modifier bits here, but this host passes
                // the AWT key code as scancode and always 0 as modifiers, so shift state reaches
                // screens only through Screen.shiftDown.
                if (mc.screen != null) mc.screen.keyPressed(key, e.getKeyCode(), 0);
                else KeyMapping.click(key);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                Screen.shiftDown = e.isShiftDown();
            }

            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (mc.screen != null && c >= ' ' && c != 127) mc.screen.charTyped(c, 0);
            }
        });

        JFrame frame = new JFrame("Stand-in host: skilltree");
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    save(player);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                System.exit(0);
            }
        });
        frame.add(panel);
        frame.pack();
        frame.setResizable(false);
        frame.setVisible(true);
        panel.requestFocusInWindow();
        String[] printed = {""};
        new Timer(50, e -> {
            tick();
            String s = status(player);
            if (!s.equals(printed[0])) System.out.println(s);
            printed[0] = s;
            panel.repaint();
        }).start();
    }
}
