/*
 * Builds the export command branch and runs each export as a background job so the server thread
 * is not held up by file work. build() nests csv and tsv (each taking a dataset id suggested from
 * DatasetRegistry), summary, and scripts with a script format and a query type, each ending in one
 * handler. Every handler reads its arguments on the calling thread, starts the work with
 * CompletableFuture.runAsync and returns 1 at once. All output lands under getOutputRoot plus the
 * id from PackIdGenerator, and results or errors reach the sender through server.execute.
 */
package com.mellara.forge.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mellara.MellaRa;
import com.mellara.common.analysis.GameDataIndex;
import com.mellara.common.config.MellaRaConfig;
import com.mellara.common.diff.RunDiscovery;
import com.mellara.common.dump.DatasetRegistry;
import com.mellara.common.dump.PackIdGenerator;
import com.mellara.common.export.CsvExporter;
import com.mellara.common.export.MarkdownReporter;
import com.mellara.common.export.ScriptGenerator;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class ExportCommands {

    /**
     * The '--format' and '--query' words are fixed tokens in the nesting, so the scripts form must
     * be typed in exactly the order scripts --format <format> --query <query>. The csv and tsv
     * branches share one handler and differ only in the delimiter they pass.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.m_82127_("export")
            .then(Commands.m_82127_("csv")
                .then(Commands.m_82129_("dataset", StringArgumentType.string())
                    .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(DatasetRegistry.getDatasetIds(), builder))
                    .executes(ctx -> exportCsv(ctx, ",")))
            )
            .then(Commands.m_82127_("tsv")
                .then(Commands.m_82129_("dataset", StringArgumentType.string())
                    .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(DatasetRegistry.getDatasetIds(), builder))
                    .executes(ctx -> exportCsv(ctx, "\t")))
            )
            .then(Commands.m_82127_("summary")
                .executes(ExportCommands::exportSummary))
            .then(Commands.m_82127_("scripts")
                .then(Commands.m_82127_("--format")
                    .then(Commands.m_82129_("script_format", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(
                            List.of("kubejs", "crafttweaker"), builder))
                        .then(Commands.m_82127_("--query")
                            .then(Commands.m_82129_("query_type", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(
                                    List.of("orphan-items", "duplicate-recipes"), builder))
                                .executes(ExportCommands::exportScripts)))
                    ))
            );
    }

    /**
     * Exports one dataset from the latest dump run into a single delimited file. It returns 1 as
     * soon as the job is queued, so a later failure is reported only by chat message and log,
     * never through the command result.
     */
    private static int exportCsv(CommandContext<CommandSourceStack> ctx, String delimiter) {
        String datasetId = StringArgumentType.getString(ctx, "dataset");
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        CompletableFuture.runAsync(() -> {
            try {
                Path outputRoot = getOutputRoot(server);
                String packId = PackIdGenerator.generate();
                // The same packId both selects which runs are searched and names the output
                // folder, so the exported file sits beside that pack's dump data.
                List<RunDiscovery.RunInfo> runs = RunDiscovery.findRuns(outputRoot, packId);

                // With no runs there is no dataset folder to read, so the job reports this and
                // stops before any file is written.
                if (runs.isEmpty()) {
                    server.execute(() -> source.m_81352_(
                            Component.m_237113_("[Pack Master] No dump runs found. Run '/pm dump all' first.")));
                    return;
                }

                // Takes the last entry of the list returned by findRuns as the latest run, so
                // export depends on the order that list comes back in.
                RunDiscovery.RunInfo latestRun = runs.get(runs.size() - 1);
                Path datasetDir = latestRun.path().resolve("datasets").resolve(datasetId);
                // Only an exact "," gives ".csv"; the tab delimiter, or any other, gives ".tsv".
                String ext = delimiter.equals(",") ? ".csv" : ".tsv";
                // Replacing '/' keeps the output file flat in the pack folder: dataset "a/b" is
                // read from datasets/a/b but written as a_b.csv.
                Path csvPath = outputRoot.resolve(packId).resolve(
                        datasetId.replace('/', '_') + ext);

                int count = CsvExporter.export(datasetDir, csvPath, delimiter);

                String path = csvPath.toString();
                server.execute(() -> {
                    // ext.substring(1).toUpperCase() turns ".csv" into "CSV" for the message.
                    source.m_288197_(() -> Component.m_237113_("[Pack Master] Exported " + count + " entries to " + ext.substring(1).toUpperCase())
                            .m_130940_(ChatFormatting.GREEN), false);
                    // The path line carries a COPY_TO_CLIPBOARD click event, so clicking it copies
                    // the full file path.
                    source.m_288197_(() -> Component.m_237113_("  " + path)
                            .m_130938_(style -> style
                                    .m_131140_(ChatFormatting.GRAY)
                                    .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, path))), false);
                });
            } catch (Exception e) {
                // If the exception has no message, getMessage() returns null and the player sees
                // "Export failed: null"; the log keeps the full stack trace.
                MellaRa.LOGGER.error("CSV export failed", e);
                server.execute(() -> source.m_81352_(
                        Component.m_237113_("[Pack Master] Export failed: " + e.getMessage())));
            }
        });

        return 1;
    }

    /**
     * Writes a Markdown summary to summary.md in the pack folder; MarkdownReporter receives the
     * server itself rather than a dump run, so no earlier dump is checked here.
     */
    private static int exportSummary(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        CompletableFuture.runAsync(() -> {
            try {
                Path outputRoot = getOutputRoot(server);
                String packId = PackIdGenerator.generate();
                Path summaryPath = outputRoot.resolve(packId).resolve("summary.md");

                MarkdownReporter.generate(server, summaryPath);

                String path = summaryPath.toString();
                server.execute(() -> {
                    source.m_288197_(() -> Component.m_237113_("[Pack Master] Summary report generated")
                            .m_130940_(ChatFormatting.GREEN), false);
                    source.m_288197_(() -> Component.m_237113_("  " + path)
                            .m_130938_(style -> style
                                    .m_131140_(ChatFormatting.GRAY)
                                    .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, path))), false);
                });
            } catch (Exception e) {
                MellaRa.LOGGER.error("Summary export failed", e);
                server.execute(() -> source.m_81352_(
                        Component.m_237113_("[Pack Master] Export failed: " + e.getMessage())));
            }
        });

        return 1;
    }

    private static int exportScripts(CommandContext<CommandSourceStack> ctx) {
        String formatStr = StringArgumentType.getString(ctx, "script_format");
        String queryType = StringArgumentType.getString(ctx, "query_type");
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        // Only "kubejs", in any letter case, picks KUBEJS; any other word, including a typo, falls
        // through to CRAFTTWEAKER rather than being rejected.
        ScriptGenerator.Format format = formatStr.equalsIgnoreCase("kubejs")
                ? ScriptGenerator.Format.KUBEJS : ScriptGenerator.Format.CRAFTTWEAKER;

        CompletableFuture.runAsync(() -> {
            try {
                GameDataIndex index = GameDataIndex.get(server);
                Path outputRoot = getOutputRoot(server);
                String packId = PackIdGenerator.generate();
                String ext = format == ScriptGenerator.Format.KUBEJS ? ".js" : ".zs";
                // queryType goes into the file name unchanged, so "orphan-items" with KUBEJS gives
                // orphan-items.js.
                Path scriptPath = outputRoot.resolve(packId).resolve(queryType + ext);

                switch (queryType) {
                    case "orphan-items" -> ScriptGenerator.generateOrphanItemsScript(index, scriptPath, format, null);
                    case "duplicate-recipes" -> ScriptGenerator.generateDuplicateRecipesScript(index, scriptPath, format, null);
                    // An unrecognised query gets an error message and returns from the job before
                    // any success message; the path built above is left unused.
                    default -> {
                        server.execute(() -> source.m_81352_(
                                Component.m_237113_("[Pack Master] Unknown query: " + queryType)));
                        return;
                    }
                }

                String path = scriptPath.toString();
                server.execute(() -> {
                    source.m_288197_(() -> Component.m_237113_("[Pack Master] Script generated")
                            .m_130940_(ChatFormatting.GREEN), false);
                    source.m_288197_(() -> Component.m_237113_("  " + path)
                            .m_130938_(style -> style
                                    .m_131140_(ChatFormatting.GRAY)
                                    .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, path))), false);
                });
            } catch (Exception e) {
                MellaRa.LOGGER.error("Script generation failed", e);
                server.execute(() -> source.m_81352_(
                        Component.m_237113_("[Pack Master] Script generation failed: " + e.getMessage())));
            }
        });

        return 1;
    }

    /**
     * Resolves the configured OUTPUT_ROOT against the directory from m_6237_(); by Path.resolve
     * rules an absolute configured value replaces that directory entirely, while a relative one
     * such as "out" becomes a subfolder of it.
     */
    private static Path getOutputRoot(MinecraftServer server) {
        return server.m_6237_().toPath()
                .resolve(MellaRaConfig.OUTPUT_ROOT.get());
    }
}
