// Stand-in for Minecraft's dedicated server and Forge's event bus and mod loader:
// loads the mod jars in <server folder>/mods, lets players log in and ticks pass, and prints what reaches the players.
// Usage: MinecraftServer <server folder> <ticks> <player name>...
package net.minecraft.server;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

public class MinecraftServer {
    private final Path worldDir;
    private final List<Method> listeners = new ArrayList<>();

    public MinecraftServer(Path serverDir) throws Exception {
        FMLPaths.loadAbsolutePaths(serverDir);
        // The world folder is fixed as world; a real server takes it from the level-name setting.
        worldDir = serverDir.resolve("world");
    }

    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public void loadMods(Path modsDir) throws Exception {
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(modsDir, "*.jar")) {
            for (Path jar : jars) {
                ClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, getClass().getClassLoader());
                try (JarFile jarFile = new JarFile(jar.toFile())) {
                    for (JarEntry entry : Collections.list(jarFile.entries())) {
                        String name = entry.getName();
                        if (!name.endsWith(".class")) continue;
                        Class<?> type = loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
                        if (type.isAnnotationPresent(Mod.class)) {
                            System.out.println("Loading mod " + type.getAnnotation(Mod.class).value() + " from " + jar.getFileName());
                            type.getConstructor().newInstance();
                        }
                        if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) register(type);
                    }
                }
            }
        }
    }

    public void register(Class<?> subscriber) {
        for (Method method : subscriber.getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) listeners.add(method);
        }
    }

    public void post(Object event) throws Exception {
        for (Method method : listeners) {
            // Calls each matching static listener in registration order, without Forge's
            // priorities or cancellation.
            if (method.getParameterTypes()[0].isInstance(event)) method.invoke(null, event);
        }
    }

    /** A player logs in carrying what they bring from elsewhere: one stack of 64 dirt. */
    public ServerPlayer login(String name) throws Exception {
        ServerPlayer player = new ServerPlayer(this, name);
        player.m_36356_(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("dirt")), 64));
        post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void tick() throws Exception {
        // START and END come back to back with no world update between them, unlike a real server
        // tick.
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    public static void main(String[] args) throws Exception {
        Path serverDir = Path.of(args[0]);
        MinecraftServer server = new MinecraftServer(serverDir);
        server.loadMods(serverDir.resolve("mods"));
        List<ServerPlayer> players = new ArrayList<>();
        for (int i = 2; i < args.length; i++) players.add(server.login(args[i]));
        for (int i = Integer.parseInt(args[1]); i > 0; i--) server.tick();
        for (ServerPlayer player : players) {
            System.out.println(player.m_7755_().getString() + "'s inventory: " + player.m_150109_());
        }
    }
}
