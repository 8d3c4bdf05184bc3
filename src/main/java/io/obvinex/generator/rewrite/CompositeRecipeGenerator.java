package io.obvinex.generator.rewrite;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.api.factory.Lists;
import org.eclipse.collections.api.factory.SortedSets;
import org.eclipse.collections.api.list.MutableList;
import org.eclipse.collections.api.map.MutableMap;
import org.eclipse.collections.api.set.MutableSet;
import org.eclipse.collections.impl.map.mutable.MapAdapter;
import org.eclipse.collections.impl.set.mutable.SetAdapter;
import org.openrewrite.config.Environment;
import org.openrewrite.config.OptionDescriptor;
import org.openrewrite.config.RecipeDescriptor;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Generates a filtered composite recipe YAML from a {@link FilteredRecipeSpec} by introspecting
 * upstream recipes via {@link Environment#listRecipeDescriptors()}.
 *
 * <p>Algorithm: walk the root recipe's descriptor tree; entries without any excluded recipe in their
 * subtree are copied as single entries (with their non-null options); excluded entries are emitted as
 * commented-out lines, optionally preceded by the exclusion reason; composites that contain an
 * exclusion somewhere below them are flattened into their children.
 */
public class CompositeRecipeGenerator
{
    private final String indent;
    /** Writes text and list values as YAML, quoted where plain text would be misread. */
    private final Yaml yaml;
    public CompositeRecipeGenerator()
    {
        this("    ");
    }
    public CompositeRecipeGenerator(String indent)
    {
        this.indent = indent;
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.FLOW);
        options.setSplitLines(false);
        this.yaml = new Yaml(options);
    }

    public String generate(Environment env, FilteredRecipeSpec spec)
    {
        if (spec.getExclusions().isEmpty())
        {
            throw new IllegalArgumentException(
                    "FilteredRecipeSpec '"
                            + spec.getGeneratedRecipeName()
                            + "' has no exclusions; a filtered recipe must exclude at least one recipe."
                            + " Reference the base recipe '"
                            + spec.getBaseRecipeName()
                            + "' directly instead.");
        }

        RecipeDescriptor root = this.findDescriptor(env, spec.getBaseRecipeName());

        MutableMap<String, String> exclusionReasons = MapAdapter.adapt(new LinkedHashMap<>());
        for (var exclusion : spec.getExclusions())
        {
            exclusionReasons.put(exclusion.getRecipeName(), exclusion.getReason());
        }

        MutableSet<String> matchedExclusions = SetAdapter.adapt(new LinkedHashSet<>());
        List<Object> filteredEntries =
                this.filterRecipeList(root.getRecipeList(), exclusionReasons, matchedExclusions);

        Set<String> unmatchedExclusions = SortedSets.mutable.withAll(exclusionReasons.keySet());
        unmatchedExclusions.removeAll(matchedExclusions);
        if (!unmatchedExclusions.isEmpty())
        {
            throw new IllegalArgumentException(
                    "Exclusions not found in recipe tree of '"
                            + spec.getBaseRecipeName()
                            + "': "
                            + unmatchedExclusions);
        }

        return this.renderHeader(spec) + this.renderYaml(spec, filteredEntries);
    }

    private RecipeDescriptor findDescriptor(Environment env, String recipeName)
    {
        return env.listRecipeDescriptors().stream()
                .filter(rd -> rd.getName().equals(recipeName))
                .findFirst()
                .orElseThrow(
                        () -> new IllegalArgumentException("Recipe not found: " + recipeName));
    }

    /**
     * Returns true if the given descriptor needs exploring for exclusions — i.e. its own name
     * is excluded, or any recipe in its descriptor tree is excluded. Descriptors whose entire
     * subtree is outside the exclusion set return false and can be copied verbatim.
     */
    private boolean needsExplosion(RecipeDescriptor descriptor, Set<String> exclusions)
    {
        if (exclusions.contains(descriptor.getName()))
        {
            return true;
        }
        return descriptor.getRecipeList().stream().anyMatch(child -> this.needsExplosion(child, exclusions));
    }

    /**
     * Walk a recipe list, emitting excluded recipes as commented-out entries and exploding
     * sub-recipes that contain an exclusion further down. Composites that don't contain excluded
     * recipes are kept atomic as a single entry. Records which exclusions actually matched a name
     * encountered.
     */
    private List<Object> filterRecipeList(
            List<RecipeDescriptor> recipeList,
            MutableMap<String, String> exclusionReasons,
            MutableSet<String> matchedExclusions)
    {
        MutableList<Object> result = Lists.mutable.empty();
        for (var descriptor : recipeList)
        {
            if (exclusionReasons.containsKey(descriptor.getName()))
            {
                matchedExclusions.add(descriptor.getName());
                result.add(
                        new ExcludedRecipe(
                                descriptor.getName(),
                                exclusionReasons.get(descriptor.getName())));
            }
            else if (!needsExplosion(descriptor, exclusionReasons.keySet()))
            {
                result.add(this.toYamlEntry(descriptor));
            }
            else
            {
                result.addAll(
                        this.filterRecipeList(descriptor.getRecipeList(), exclusionReasons, matchedExclusions));
            }
        }
        return result;
    }

    private Object toYamlEntry(RecipeDescriptor descriptor)
    {
        MutableMap<String, Object> nonNullOptions = MapAdapter.adapt(new LinkedHashMap<>());
        for (OptionDescriptor option : descriptor.getOptions())
        {
            if (option.getValue() != null)
            {
                nonNullOptions.put(option.getName(), option.getValue());
            }
        }
        if (nonNullOptions.isEmpty())
        {
            return descriptor.getName();
        }
        return new ParameterizedEntry(descriptor.getName(), nonNullOptions);
    }

    private String renderHeader(FilteredRecipeSpec spec)
    {
        return "#\n"
                + "# Generated by CompositeRecipeGenerator. Do not edit manually.\n"
                + "#\n"
                + "# Base recipe: "
                + spec.getBaseRecipeName()
                + "\n"
                + "#\n"
                + "\n";
    }

    private String renderYaml(FilteredRecipeSpec spec, List<Object> entries)
    {
        String header =
                "---\n"
                        + "type: specs.openrewrite.org/v1beta/recipe\n"
                        + "name: "
                        + spec.getGeneratedRecipeName()
                        + "\n"
                        + "displayName: "
                        + this.toYamlValue(spec.getDisplayName())
                        + "\n"
                        + "description: "
                        + this.toYamlValue(spec.getDescription())
                        + "\n"
                        + "recipeList:\n";

        String body = entries.stream().map(this::renderEntry).collect(Collectors.joining());

        return header + body;
    }

    private String renderEntry(Object entry)
    {
        if (entry instanceof ExcludedRecipe excluded)
        {
            String comment = (excluded.reason() != null && !excluded.reason().isBlank())
                    ? this.indent + "# " + excluded.reason() + "\n"
                    : "";
            return comment + this.indent + "# - " + excluded.recipeName() + "\n";
        }
        if (entry instanceof String name)
        {
            return this.indent + "- " + name + "\n";
        }
        if (entry instanceof ParameterizedEntry parameterized)
        {
            return this.renderMapEntry(parameterized);
        }
        throw new IllegalArgumentException("Unexpected entry type: " + entry.getClass());
    }

    private String renderMapEntry(ParameterizedEntry parameterized)
    {
        String nameLine = this.indent + "- " + parameterized.name() + ":\n";
        String optionLines = parameterized.options().entrySet().stream()
                .map(option -> this.indent + "    " + option.getKey() + ": " + this.toYamlValue(option.getValue()) + "\n")
                .collect(Collectors.joining());
        return nameLine + optionLines;
    }

    private String toYamlValue(Object value)
    {
        return value instanceof String || value instanceof List
                ? this.yaml.dump(value).stripTrailing()
                : String.valueOf(value);
    }

    /** A YAML entry representing a recipe name paired with its non-null option parameters. */
    private record ParameterizedEntry(String name, Map<String, Object> options)
    {
    }

    /** A YAML emission that records which child recipe was excluded and (optionally) why. */
    private record ExcludedRecipe(String recipeName, String reason)
    {
    }
}
