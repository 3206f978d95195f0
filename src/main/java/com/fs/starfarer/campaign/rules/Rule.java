/*
 * Holds one rule's id, trigger, condition text and score bonus, along with lists of condition
 * expressions, alternative texts, options and script expressions, all of which start empty.
 */
package com.fs.starfarer.campaign.rules;

import com.fs.starfarer.api.campaign.rules.Option;
import com.fs.starfarer.api.campaign.rules.RuleAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of rules.csv: its conditions, the alternative texts, the options it adds and the script
 * lines it runs.
 */
public class Rule implements RuleAPI {

	private String id;
	private String trigger;
	private String conditionsText;
	/**
	 * No member of this class changes the bonus, so getScoreBonus gives 0.
	 */
	private int scoreBonus = 0;
	private List<RuleExpression> conditions = new ArrayList<RuleExpression>();
	private List<String> text = new ArrayList<String>();
	private List<Option> options = new ArrayList<Option>();
	private List<RuleExpression> script = new ArrayList<RuleExpression>();

	public Rule(String id, String trigger, String conditionsText) {
		this.id = id;
		this.trigger = trigger;
		this.conditionsText = conditionsText;
	}

	public String getId() {
		return id;
	}

	public String getConditionsText() {
		return conditionsText;
	}

	public int getScoreBonus() {
		return scoreBonus;
	}

	/**
	 * The getters hand out the lists themselves, not copies, so whoever builds the rule fills it
	 * by adding to what getConditions, getText, getOptions and getScript return.
	 */
	public List<RuleExpression> getConditions() {
		return conditions;
	}

	public List<String> getText() {
		return text;
	}

	public List<Option> getOptions() {
		return options;
	}

	public List<RuleExpression> getScript() {
		return script;
	}
}
