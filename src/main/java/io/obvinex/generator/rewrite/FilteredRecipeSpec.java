package io.obvinex.generator.rewrite;

import java.util.List;

public class FilteredRecipeSpec
{
    /**
     * Must name a recipe that the environment lists, or generation fails.
     */
    private String baseRecipeName;
    /**
     * Written as the generated recipe's name.
     */
    private String generatedRecipeName;
    /**
     * Written as the generated recipe's display name.
     */
    private String displayName;
    /**
     * Written as the generated recipe's description.
     */
    private String description;
    /**
     * Must hold at least one exclusion, or generation fails.
     */
    private List<RecipeExclusion> exclusions = List.of();

    public String getBaseRecipeName()
    {
        return this.baseRecipeName;
    }

    public void setBaseRecipeName(String baseRecipeName)
    {
        this.baseRecipeName = baseRecipeName;
    }

    public String getGeneratedRecipeName()
    {
        return this.generatedRecipeName;
    }

    public void setGeneratedRecipeName(String generatedRecipeName)
    {
        this.generatedRecipeName = generatedRecipeName;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public List<RecipeExclusion> getExclusions()
    {
        return this.exclusions;
    }

    public void setExclusions(List<RecipeExclusion> exclusions)
    {
        this.exclusions = exclusions;
    }
}
