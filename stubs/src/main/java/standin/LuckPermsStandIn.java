// Stand-in for the LuckPerms plugin: in-memory groups and users behind the real net.luckperms:api interfaces, and its lp console commands.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.query.QueryOptionsRegistry;
import net.luckperms.api.util.Tristate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class LuckPermsStandIn {
    /** Lower-case group name to its permission nodes; "default" always exists. */
    private final Map<String, Set<String>> groups = new HashMap<>(Map.of("default", new HashSet<>()));
    private final Map<UUID, Holder> users = new HashMap<>();
    private final List<Consumer<? super UserDataRecalculateEvent>> listeners = new ArrayList<>();
    /**
     * Every QueryOptions method answers null, unlike the real query options LuckPerms builds.
     */
    private final QueryOptions options = proxy(QueryOptions.class, (method, args) -> null);
    private final LuckPerms api = proxy(LuckPerms.class, (method, args) -> switch (method.getName()) {
        case "getUserManager" -> proxy(UserManager.class, (m, a) -> switch (m.getName()) {
            // Null for an id that no lp command or loadUser has touched, even an online player,
            // whom LuckPerms loads at login.
            case "getUser" -> users.containsKey((UUID) a[0]) ? user((UUID) a[0]) : null;
            case "loadUser" -> CompletableFuture.completedFuture(user((UUID) a[0]));
            default -> unsupported(m);
        });
        case "getGroupManager" -> proxy(GroupManager.class, (m, a) -> m.getName().equals("getGroup")
                ? (groups.containsKey(((String) a[0]).toLowerCase()) ? group(((String) a[0]).toLowerCase()) : null)
                : unsupported(m));
        case "getContextManager" -> proxy(ContextManager.class, (m, a) -> m.getName().equals("getQueryOptions") ? Optional.of(options) : unsupported(m));
        // Every registry method, whatever its arguments, gives the same all-null options, where
        // LuckPerms builds distinct contextual and non-contextual ones.
        case "getQueryOptionsRegistry" -> proxy(QueryOptionsRegistry.class, (m, a) -> options);
        case "getEventBus" -> proxy(EventBus.class, (m, a) -> {
            // Only the two-argument subscribe to UserDataRecalculateEvent works, and it returns
            // null where LuckPerms returns an EventSubscription that can be closed.
            if (a.length != 2 || !UserDataRecalculateEvent.class.equals(a[0])) {
                return unsupported(m);
            }
            listeners.add(castListener(a[1]));
            return null;
        });
        default -> unsupported(method);
    });

    /** A user's parent groups (lower-case) and own permission nodes. */
    private record Holder(UUID id, Set<String> parents, Set<String> nodes) {
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> switch (method.getName()) {
            case "toString" -> type.getSimpleName();
            case "hashCode" -> System.identityHashCode(self);
            case "equals" -> self == args[0];
            default -> handler.apply(method, args);
        });
    }

    @SuppressWarnings("unchecked")
    private static Consumer<? super UserDataRecalculateEvent> castListener(Object listener) {
        return (Consumer<? super UserDataRecalculateEvent>) listener;
    }

    private static Object unsupported(Method method) {
        throw new UnsupportedOperationException("LuckPerms stand-in: " + method.getName());
    }

    /**
     * Registers this stand-in where LuckPermsProvider.get() finds it, and its lp commands.
     */
    public void register(CommandDispatcher<CommandSourceStack> dispatcher) throws ReflectiveOperationException {
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, api);

        dispatcher.register(Commands.literal("lp").requires(source -> source.hasPermission(4))
                .then(Commands.literal("creategroup").then(Commands.argument("group", StringArgumentType.word()).executes(context -> {
                    // An existing group is left as is yet still reported as created, where
                    // LuckPerms answers that it already exists.
                    groups.putIfAbsent(StringArgumentType.getString(context, "group").toLowerCase(), new HashSet<>());
                    return done(context, "Created group " + StringArgumentType.getString(context, "group"));
                })))
                .then(Commands.literal("group").then(Commands.argument("group", StringArgumentType.word())
                        .then(Commands.literal("permission").then(Commands.literal("set").then(Commands.argument("node", StringArgumentType.word()).executes(context -> {
                            String group = existingGroup(context);
                            groups.get(group).add(StringArgumentType.getString(context, "node"));
                            users.values().stream().filter(holder -> inherited(holder).contains(group)).toList().forEach(this::recalculate);
                            return done(context, "Set " + StringArgumentType.getString(context, "node") + " on group " + group);
                        }))))))
                .then(Commands.literal("user").then(Commands.argument("player", StringArgumentType.word())
                        .then(Commands.literal("parent")
                                .then(userChange("add", (holder, context) -> holder.parents().add(existingGroup(context))))
                                .then(userChange("remove", (holder, context) -> holder.parents().remove(existingGroup(context)))))
                        .then(Commands.literal("permission")
                                .then(userChange("set", (holder, context) -> holder.nodes().add(StringArgumentType.getString(context, "node"))))
                                .then(userChange("unset", (holder, context) -> holder.nodes().remove(StringArgumentType.getString(context, "node"))))))));
    }

    private interface UserEdit {
        void apply(Holder holder, CommandContext<CommandSourceStack> context) throws CommandSyntaxException;
    }

    /**
     * lp user &lt;player&gt; parent add|remove &lt;group&gt; and permission set|unset &lt;node&gt;; each fires a recalculation.
     */
    private LiteralArgumentBuilder<CommandSourceStack> userChange(String action, UserEdit edit) {
        String argument = action.endsWith("set") ? "node" : "group";
        return Commands.literal(action).then(Commands.argument(argument, StringArgumentType.word()).executes(context -> {
            String player = StringArgumentType.getString(context, "player");
            // Takes the offline-mode UUID of the name, where LuckPerms looks up the UUID it has
            // stored for that player.
            Holder holder = holder(StandInServer.offlineId(player));
            edit.apply(holder, context);
            recalculate(holder);
            return done(context, "User " + player + ": " + action + " " + StringArgumentType.getString(context, argument));
        }));
    }

    private String existingGroup(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String group = StringArgumentType.getString(context, "group").toLowerCase();
        if (!groups.containsKey(group)) {
            throw new CommandSyntaxException("Group " + group + " does not exist");
        }
        return group;
    }

    private static int done(CommandContext<CommandSourceStack> context, String message) {
        context.getSource().sendSuccess(() -> Component.literal(message), true);
        return 1;
    }

    private Holder holder(UUID id) {
        return users.computeIfAbsent(id, key -> new Holder(key, new HashSet<>(Set.of("default")), new HashSet<>()));
    }

    private List<String> inherited(Holder holder) {
        return holder.parents().stream().filter(groups::containsKey).sorted().toList();
    }

    private void recalculate(Holder holder) {
        User user = user(holder.id());
        UserDataRecalculateEvent event = proxy(UserDataRecalculateEvent.class, (method, args) -> method.getName().equals("getUser") ? user : unsupported(method));
        List.copyOf(listeners).forEach(listener -> listener.accept(event));
    }

    private Group group(String name) {
        return proxy(Group.class, (method, args) -> method.getName().equals("getName") ? name : unsupported(method));
    }

    /**
     * A user's permission holds when the user or one of its groups has the node.
     */
    private User user(UUID id) {
        Holder holder = holder(id);
        // Matches nodes exactly and gives only TRUE or UNDEFINED, unlike LuckPerms, which also
        // applies wildcards and gives FALSE for negated nodes.
        CachedPermissionData permissions = proxy(CachedPermissionData.class, (method, args) -> method.getName().equals("checkPermission")
                ? (holder.nodes().contains(args[0]) || inherited(holder).stream().anyMatch(group -> groups.get(group).contains(args[0]))
                        ? Tristate.TRUE : Tristate.UNDEFINED)
                : unsupported(method));
        CachedDataManager cachedData = proxy(CachedDataManager.class, (method, args) -> method.getName().equals("getPermissionData") ? permissions : unsupported(method));
        return proxy(User.class, (method, args) -> switch (method.getName()) {
            case "getUniqueId" -> id;
            case "getInheritedGroups" -> inherited(holder).stream().map(this::group).toList();
            case "getCachedData" -> cachedData;
            default -> unsupported(method);
        });
    }
}
