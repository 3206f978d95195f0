/*
 * Collects the losses one accident produced and turns them into report text. Generators construct
 * it with a severity and three strings, then feed effects through addLoss, which folds repeated
 * cargo effects into one entry and caps the list at four. buildAffectedList and buildLossSummary
 * later read that list, deduplicating by detail and by headline respectively, to make a sentence
 * and a one-line summary.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentSeverity;

import java.util.ArrayList;
import java.util.List;

public class AccidentReport {

	private AccidentSeverity severity;
	private String title;
	private String summary;
	private String description;
	private List<AccidentEffect> losses = new ArrayList<AccidentEffect>();

	/**
	 * The second argument is kept in title and the third in summary; title is the text
	 * buildAffectedList puts in front of the affected items.
	 */
	public AccidentReport(AccidentSeverity severity, String cause, String title, String desc) {
		this.severity = severity;
		this.title = cause;
		this.summary = title;
		this.description = desc;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Example: details A, B, A, C give title + " A, B, 和 C."; two distinct details give title + "
	 * A 和 B."; one gives title + " A."; no losses give title + ".".
	 */
	public String buildAffectedList() {
		String str = title;
		
		List<String> affected = new ArrayList<String>();
		for (AccidentEffect loss : losses) {
			if (affected.contains(loss.getDetail())) continue;
			affected.add(loss.getDetail());
		}
		
		int size = affected.size();
		for (int i = 0; i < size; i++) {
			String curr = affected.get(i);
			if (i == size - 1 && size > 1) {
				if (size == 2) {
					str += " 和 " + curr;
				} else {
					str += ", 和 " + curr;						
				}
			} else {
				if (i == 0) {
					str += " " + curr;
				} else {
					str += ", " + curr;					
				}
			}

		}
		str += ".";
		return str;
	}

	
	/**
	 * Distinct headlines are joined with ", " and the trailing separator is removed, so X and Y
	 * give "X, Y". With no losses the fallback text is used, and then a severity prefix is added.
	 */
	public String buildLossSummary() {
		String losses = "";
		List<String> added = new ArrayList<String>();
		for (AccidentEffect l : this.losses) {
			if (added.contains(l.getHeadline())) continue;
			added.add(l.getHeadline());
		}
		for (String loss : added) {
			losses += loss + ", ";
		}
		if (losses.length() > 2) {
			losses = losses.substring(0, losses.length() - 2);
		} else {
			losses = "没有损失";
		}
		switch (severity) {
	        
	        case MINOR:
	            return "轻微事故: " + losses;     
	        case MAJOR:
	            return "灾难事故: " + losses;
	        case CRITICAL:
	            return "重大事故: " + losses;
	        default:
	            return "没有事故 (" + losses + ")";
	    }
	}
	
	/**
	 * A CargoLoss with the same kind and key as one already listed only raises that entry's count,
	 * even when the list is full; two null keys count as equal. Any other effect is appended while
	 * fewer than four entries exist and is otherwise dropped.
	 */
	public void addLoss(AccidentEffect loss) {
		if (loss instanceof CargoLoss) {
			CargoLoss cl = (CargoLoss) loss;
			
			for (AccidentEffect test : this.losses) {
				if (test instanceof CargoLoss) {
					CargoLoss other = (CargoLoss) test;
					
					boolean sameType = cl.getKind() == other.getKind();
					boolean sameName = (cl.getKey() == null && other.getKey() == null) ||
										(cl.getKey() != null && other.getKey() != null &&
										 cl.getKey().equals(other.getKey()));
					if (sameType && sameName) {
						other.setCount(other.getCount() + cl.getCount());
						return;
					}
				}
			}
		}
		
		
		if (canAddLoss()) {
			losses.add(loss);
		}
	}
	
	boolean canAddLoss() {
		return losses.size() < 4;
	}
	
	/**
	 * Returns the field itself, so changes a caller makes show up in both build methods.
	 */
	public List<AccidentEffect> getLosses() {
		return losses;
	}

	public AccidentSeverity getSeverity() {
		return severity;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
	
}
