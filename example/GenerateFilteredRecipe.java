/*
 * Builds an OpenRewrite environment from one YAML file, turns the remaining command-line arguments
 * into a filtered-recipe spec, and prints the composite generator's output for that environment
 * and spec.
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import io.obvinex.generator.rewrite.CompositeRecipeGenerator;
import io.obvinex.generator.rewrite.FilteredRecipeSpec;
import io.obvinex.generator.rewrite.RecipeExclusion;
import org.openrewrite.config.Environment;
import org.openrewrite.config.YamlResourceLoader;

/**
 * Prints a filtered composite recipe. Arguments: the recipes YAML file, the base recipe, then each
 * exclusion as {@code name} or {@code name=reason}.
 */
public class GenerateFilteredRecipe
{
    public static void main(String[] args) throws Exception
    {
        Path yaml = Path.of(args[0]);
        Environment env;
        // The try-with-resources closes the YAML stream once the environment has been built.
        try (InputStream in = new FileInputStream(yaml.toFile()))
        {
            env = Environment.builder()
                    .load(new YamlResourceLoader(in, yaml.toUri(), new Properties()))
                    .build();
        }

        List<RecipeExclusion> exclusions = new ArrayList<>();
        // Starts at index 2 because args[0] is the YAML path and args[1] is the base recipe, so
        // with only two arguments the exclusion list stays empty.
        for (int i = 2; i < args.length; i++)
        {
            // The limit of 2 keeps later '=' signs in the reason, so "a.B=x=y" gives name "a.B"
            // and reason "x=y", while "a.B" alone gives a null reason.
            String[] parts = args[i].split("=", 2);
            RecipeExclusion exclusion = new RecipeExclusion();
            exclusion.setRecipeName(parts[0]);
            exclusion.setReason(parts.length > 1 ? parts[1] : null);
            exclusions.add(exclusion);
        }

        FilteredRecipeSpec spec = new FilteredRecipeSpec();
        spec.setBaseRecipeName(args[1]);
        // The generated name appends "Filtered" to the base name, so "com.X" becomes
        // "com.XFiltered".
        spec.setGeneratedRecipeName(args[1] + "Filtered");
        spec.setDisplayName("Filtered " + args[1]);
        spec.setDescription("The recipes of " + args[1] + " without those excluded.");
        spec.setExclusions(exclusions);
        System.out.print(new CompositeRecipeGenerator().generate(env, spec));
    }
}
