package com.pridevik.config;

import com.pridevik.bean.Option;

import java.util.HashMap;
import java.util.Map;

/**
 * log config
 * 
 */
public class LoggerConfig
{
    /**
     * config options, keyed by option name
     */
    private Map<String, Option> options = new HashMap<String, Option>();

    /**
     * @param option
     */
    public void addOption(Option option)
    {
        // A second option with the same name replaces the first, so the later config line wins.
        options.put(option.getName(), option);
    }

    /**
     * @param name
     * @return option
     */
    public Option getOption(String name)
    {
        return options.get(name);
    }

    /**
     * @return the options
     */
    public Map<String, Option> getOptions()
    {
        // Returns the live map, so changes made through it change this config.
        return options;
    }

    /**
     * build handlers for options
     */
    public void buildHandlers()
    {
        for (Option option : options.values())
        {
            option.buildHandlers();
        }
    }
}
