/**
 * 技能效果
 */
public final class SkillEffect
{
    /**
     * Cleared by the constructor, so a new effect starts inactive.
     */
    boolean active;

    /**
     * The same code selects the branch in getAnimation, describeEffect and describeEffectDetail.
     * The describe methods also accept 0 and 7 to 27. A code with no case gets no animation of its
     * own and no label text; the detailed form then holds only its trailing n.
     */
    int effectType;//什么效果 1恢复体力 2催眠 3中毒 4冰冻 5燃烧 6持续恢复体力
    /**
     * Both describe methods print it as is; unlike rate and power, it is never scaled by level.
     */
    int turns;//该效果持续n回合
    /**
     * Scaled by level wherever it is shown, as rate * (level + 9) / 10 in integer arithmetic.
     * Level 1 shows the base value, and each further level adds a tenth of it, rounded down.
     */
    int rate;//效果百分比
    /**
     * Shown only for types 0 and 1, and scaled by level the same way as rate.
     */
    int power;
    int extra;

    /**
     * Type 0 has no animation case and an empty short description. The detailed text reports it as
     * special damage, so a fresh effect reads as damage of power 0.
     */
    public SkillEffect() {
        this.active = false;
        this.effectType = 0;
    }

    /**
     * Lazily loaded animations shared by every SkillEffect. getAnimation fills a slot on its first
     * request and releaseAnimations empties it, so the next request builds it again from its path.
     */
    static Animation freezeAnim = null;
    static Animation sleepAnim = null;
    static Animation poisonAnim = null;
    static Animation fireAnim = null;
    static Animation cureAnim = null;
    static Animation defendUpAnim = null;
    static Animation powerUpAnim = null;
    static Animation powerDownAnim = null;
    static Animation defendDownAnim = null;
    static Animation magicUpAnim = null;
    static Animation luckDownAnim = null;
    static Animation modefDownAnim = null;
    static Animation modefUpAnim = null;
    static Animation jinzhunUpAnim = null;
    static Animation jingzhunDownAnim = null;
    static Animation magicDownAnim = null;

    /**
     * 获取效果动画
     */
    static Animation getAnimation(int effectType)
    {
        // Each case builds its state animation from its resource path only while the slot is still
        // null, then returns the cached object. Repeated calls for the same type therefore return
        // the same instance until releaseAnimations runs.
        switch (effectType)
        {
	    case 2://催眠
                if (sleepAnim == null)
                {
                    sleepAnim = new Animation("/state/sleep.ani");
                }
                return sleepAnim;
	    case 3://中毒
                if (poisonAnim == null)
                {
                    poisonAnim = new Animation("/state/zhongdu.ani");
                }
                return poisonAnim;
	    case 4://冰冻
                if (freezeAnim == null)
                {
                    freezeAnim = new Animation("/state/bingdong.ani");
                }
                return freezeAnim;
	    case 5://燃烧
                if (fireAnim == null)
                {
                    fireAnim = new Animation("/state/fire.ani");
                }
                return fireAnim;
	    case 6://恢复体力
                if (cureAnim == null)
                {
                    cureAnim = new Animation("/state/cure.ani");
                }
                return cureAnim;
	    case 15://增加力量
                if (powerUpAnim == null)
                {
                    powerUpAnim = new Animation("/state/powerup.ani");
                }
                return powerUpAnim;
	    case 16://增加物理防御
                if (defendUpAnim == null) {
                    defendUpAnim = new Animation("/state/defendup.ani");
                }
                return defendUpAnim;
	    case 18://降低力量
                if (powerDownAnim == null)
                {
                    powerDownAnim = new Animation("/state/powerdown.ani");
                }
                return powerDownAnim;
	    case 19://降低物理防御
                if (defendDownAnim == null)
                {
                    defendDownAnim = new Animation("/state/defenddown.ani");
                }
                return defendDownAnim;
	    case 20://降低爆击
                if (luckDownAnim == null)
                {
                    luckDownAnim = new Animation("/state/luckdown.ani");
                }
                return luckDownAnim;
	    case 21://增加经准
                if (jinzhunUpAnim == null) {
                    jinzhunUpAnim = new Animation("/state/jinzhunup.ani");
                }
                return jinzhunUpAnim;
	    case 22://降低经准
                if (jingzhunDownAnim == null) {
                    jingzhunDownAnim = new Animation("/state/jingzhundown.ani");
                }
                return jingzhunDownAnim;
	    case 23://增加内力攻击
                if (modefUpAnim == null) {
                    modefUpAnim = new Animation("/state/modefup.ani");
                }
                return modefUpAnim;
	    case 24://降低内力攻击
                if (modefDownAnim == null) {
                    modefDownAnim = new Animation("/state/modefdown.ani");
                }
                return modefDownAnim;
	    case 25://降低精神力
                if (magicDownAnim == null) {
                    magicDownAnim = new Animation("/state/magicdown.ani");
                }
                return magicDownAnim;
	    case 26://增加内力防御
                if (magicUpAnim == null) {
                    magicUpAnim = new Animation("/state/magicup.ani");
                }
                return magicUpAnim;
	    // Types 25 and 27 use the same slot and file, so whichever is requested first creates the
	    // object returned for both.
	    case 27://降低内力防御
                if (magicDownAnim == null) {
                    magicDownAnim = new Animation("/state/magicdown.ani");
                }
                return magicDownAnim;
        }
        // Codes without a case, such as 1, 7 to 14 and 17, fall through to the power-up slot. That
        // slot is null until type 15 has been requested, and again after releaseAnimations.
        return powerUpAnim;
    }

    /**
     * Resets the shared cache so the next getAnimation call for a type builds its animation again;
     * afterwards all sixteen slots are null.
     */
    static void releaseAnimations()
    {
        // Release comes before nulling, because once the field is null this method can no longer
        // reach the object to release it.
        if (freezeAnim != null)
        {
            Animation.release(freezeAnim);
        }
        if (sleepAnim != null)
        {
            Animation.release(sleepAnim);
        }
        freezeAnim = null;
        sleepAnim = null;
        if (poisonAnim != null)
        {
            Animation.release(poisonAnim);
        }
        poisonAnim = null;
        if (fireAnim != null)
        {
            Animation.release(fireAnim);
        }
        fireAnim = null;
        if (cureAnim != null)
        {
            Animation.release(cureAnim);
        }
        cureAnim = null;
        if (powerUpAnim != null)
        {
            Animation.release(powerUpAnim);
        }
        powerUpAnim = null;
        if (defendUpAnim != null)
        {
            Animation.release(defendUpAnim);
        }
        defendUpAnim = null;
        if (powerDownAnim != null)
        {
            Animation.release(powerDownAnim);
        }
        powerDownAnim = null;
        if (defendDownAnim != null)
        {
            Animation.release(defendDownAnim);
        }
        defendDownAnim = null; magicUpAnim = null;
        if (luckDownAnim != null)
        {
            Animation.release(luckDownAnim);
        }
        luckDownAnim = null;
        if (modefDownAnim != null)
        {
            Animation.release(modefDownAnim);
        }
        modefDownAnim = null;
        if (modefUpAnim != null)
        {
            Animation.release(modefUpAnim);
        }
        modefUpAnim = null;
        if (jinzhunUpAnim != null)
        {
            Animation.release(jinzhunUpAnim);
        }
        jinzhunUpAnim = null;
        if (jingzhunDownAnim != null)
        {
            Animation.release(jingzhunDownAnim);
        }
        jingzhunDownAnim = null;
        if (magicDownAnim != null)
        {
            Animation.release(magicDownAnim);
        }
        magicDownAnim = null;
    }
    /**
     * Builds the short description by appending the effect's numbers to a fixed label. Percentages
     * are scaled by level as described for rate, and turns are printed unscaled. Example: rate 15
     * at level 6 gives 15 * 15 / 10 = 22, so type 18 reads as a 22% power drop over the given
     * turns. Types 0 and 11 to 14, and any unknown code, return an empty string.
     */
    static String describeEffect(SkillEffect effect, int level)
    {
        String s = "";
        switch (effect.effectType)
        {		
            case 1:
                // Type 1 scales power, not rate: power 30 at level 1 gives 30 * 10 / 10 = 30%.
                s = new StringBuffer("回复体力").append(effect.power * (level + 10 - 1) / 10).append("%").toString();
                break;
            case 2:
                // Sleep and freeze report only a turn count; their rate is not shown.
                s = new StringBuffer("催眠").append(effect.turns).append("回合不可行动").toString();
                break;
            case 3:
                // Poison, burn and regeneration show the turns followed by a per-turn percentage
                // scaled from rate.
                s = new StringBuffer("中毒").append(effect.turns).append("回合，每回合损耗体力").append(effect.rate * (level + 10 - 1) / 10).append("%").toString();
                break;
            case 4:
                s = new StringBuffer("冰冻").append(effect.turns).append("回合不可行动").toString();
                break;
            case 5:
                s = new StringBuffer("燃烧").append(effect.turns).append("回合，每回合损耗体力").append(effect.rate * (level + 10 - 1) / 10).append("%").toString();
                break;
            case 6:
                s = new StringBuffer("恢复体力").append(effect.turns).append("回合，每回合恢复体力").append(effect.rate * (level + 10 - 1) / 10).append("%").toString();
                break;
            case 7:
                // Cure types 7 to 10 are fixed labels that use none of the numeric fields.
                s = "解除睡眠";
                break;
            case 8:
                s = "解除中毒";
                break;
            case 9:
                s = "解除冰冻";
                break;
            case 10:
                s = "解除燃烧";
                break;	
            case 15:
                // Stat changes 15 to 27 share one layout: the scaled rate, a percent sign and a
                // comma, then the unscaled turn count. Example: rate 10 at level 3 shows 10 * 12 /
                // 10 = 12.
                s = new StringBuffer("增加力量").append(effect.rate * (level + 10 - 1) / 10).append("%,").append(effect.turns).append("回合").toString();
                break;
            case 16:
                s = new StringBuffer("增加物理防御").append(effect.rate * (level + 10 - 1) / 10).append("%,").append(effect.turns).append("回合").toString();
                break;
            case 17:
                s = new StringBuffer("增加爆击").append(effect.rate * (level + 10 - 1) / 10).append("%,").append(effect.turns).append("回合").toString();
                break;
            case 18:
                s = new StringBuffer("降低力量").append(effect.rate * (level + 10 - 1) / 10).append("%,").append(effect.turns).append("回合").toString();
                break;
            case 19:
                s = new StringBuffer("降低物理防御").append(effect.rate * (level + 10 - 1) / 10).append("%,").append(effect.turns).append("回合").toString();
                break;
            case 20:
                s = new StringBuffer("降低爆击").append(effect.rate * (level + 10 - 1) / 10).append("%,").append(effect.turns).append("回合").toString();
                break;
            case 21:
                s = new StringBuffer("增加精确").append(effect.rate * (level + 10 - 1) / 10).append("%,").append(effect.turns).append("回合").toString();
                break;
            case 22:
                s = new StringBuffer("降低精确").append(effect.rate * (level + 10 - 1) / 10).append("%,").append(effect.turns).append("回合").toString();
                break;
            case 23:
                s = new StringBuffer("增加内力攻击").append(effect.rate * (level + 10 - 1) / 10).append("%,").append(effect.turns).append("回合").toString();
                break;
            case 24:
                s = new StringBuffer("降低内力攻击").append(effect.rate * (level + 10 - 1) / 10).append("%,").append(effect.turns).append("回合").toString();
                break;
            case 25:
                s = new StringBuffer("降低精神力").append(effect.rate * (level + 10 - 1) / 10).append("%,").append(effect.turns).append("回合").toString();
                break;
            case 26:
                s = new StringBuffer("增加内力防御").append(effect.rate * (level + 10 - 1) / 10).append("%,").append(effect.turns).append("回合").toString();
                break;
            case 27:
                s = new StringBuffer("降低内力防御").append(effect.rate * (level + 10 - 1) / 10).append("%,").append(effect.turns).append("回合").toString();
                break;
        }
        return s;
    }
    /**
     * Produces the longer description with the same level scaling. It adds cases for type 0
     * (special damage from power) and 11 to 14 (resistances). Single letters such as r, g, b and e
     * surround parts of each string and are kept literally for whatever renders the text, so a
     * wording change must keep them where they are.
     */
    static String describeEffectDetail(SkillEffect effect, int level){
		String s = "";
		switch (effect.effectType){			
		case 0: 	//造成特技伤害
			// Type 0 scales power like type 1: power 120 at level 5 gives 120 * 14 / 10 = 168.
			s = new StringBuffer("造成特技伤害r").append(effect.power * (level + 10 -1)/10).append("%e").toString();
			break;

		case 1: 	//恢复体力
			s = new StringBuffer("回复体力g").append(effect.power * (level + 10 -1)/10).append("%e").toString();
			break;
		case 2: 	//催眠
			// Turn counts are appended unscaled, as in describeEffect.
			s = new StringBuffer("带有g催眠效果e,敌人r").append(effect.turns).append("e回合不可行动,被攻击后复原。").toString();
			break;
		case 3:  	//中毒
			s = new StringBuffer("带有g施毒效果e，r").append(effect.turns).append("e回合,每回合损耗敌人体力r").append(effect.rate * (level + 10 -1)/10).append("%e。").toString();
			break;
		case 4:  	//冰冻
			s = new StringBuffer("带有b冰冻效果e，敌人r").append(effect.turns).append("e回合不可行动。").toString();
			break;
		case 5:  	//燃烧
			s = new StringBuffer("带有r燃烧效果e,每回合损耗敌人体力r").append(effect.rate * (level + 10 -1)/10).append("%e。").toString();
			break;
		case 6:  	//恢复体力
			s = new StringBuffer("带有g体力回复效果e,r").append(effect.turns).append("e回合,每回合回复体力r").append(effect.rate * (level + 10 -1)/10).append("%e").toString();
			break;
		case 7: 	//解除睡眠
			s = "g解除睡眠效果。e";
			break;
		case 8:  	//解除中毒
			s = "g解除中毒效果。e";
			break;
		case 9:  	//解除冰冻
			s = "g解除冰冻效果。e";
			break;
		case 10:  	//解除燃烧
			s = "g解除燃烧效果。e";
			break;

		// Resistance types 11 to 14 exist only here; describeEffect returns an empty string for
		// them.
		case 11: 	//抗睡眠
			s = "g抗睡眠状态。e";
			break;
		case 12: 	//抗中毒
			s = "g抗中毒状态。e";
			break;
		case 13: 	//抗冰冻
			s = "g抗冰冻状态。e";
			break;
		case 14: 	//抗燃烧
			s = "g抗燃烧状态。e";
			break;

		case 15: 	//增加力量
			// Same layout as the short form, with the whole clause placed between b and e.
			s = new StringBuffer("b增加力量").append(effect.rate * (level + 10 -1)/10).append("%,").append(effect.turns).append("回合。e").toString();
			break;
		case 16: 	//增加物理防御力
			s = new StringBuffer("b增加物理防御力").append(effect.rate * (level + 10 -1)/10).append("%,").append(effect.turns).append("回合。e").toString();
			break;
		case 17: 	//增加爆击
			s = new StringBuffer("b增加爆击").append(effect.rate * (level + 10 -1)/10).append("%,").append(effect.turns).append("回合。e").toString();
			break;
		case 18: 	//降低力量
			s = new StringBuffer("b降低力量").append(effect.rate * (level + 10 -1)/10).append("%,").append(effect.turns).append("回合。e").toString();
			break;
		case 19: 	//降低物理防御力
			s = new StringBuffer("b降低物理防御力").append(effect.rate * (level + 10 -1)/10).append("%,").append(effect.turns).append("回合。e").toString();
			break;
		case 20: 	//降低爆击
			s = new StringBuffer("b降低爆击").append(effect.rate * (level + 10 -1)/10).append("%,").append(effect.turns).append("回合。e").toString();
			break;
		case 21: 	//增加精确
			s = new StringBuffer("b增加精确").append(effect.rate * (level + 10 -1)/10).append("%,").append(effect.turns).append("回合。e").toString();
			break;
		case 22: 	//降低精确
			s = new StringBuffer("b降低精确").append(effect.rate * (level + 10 -1)/10).append("%,").append(effect.turns).append("回合。e").toString();
			break;
		case 23: 	//增加内力攻击
			s = new StringBuffer("b增加内力攻击").append(effect.rate * (level + 10 -1)/10).append("%,").append(effect.turns).append("回合。e").toString();
			break;
		case 24: 	//降低内力攻击
			s = new StringBuffer("b降低内力攻击").append(effect.rate * (level + 10 -1)/10).append("%,").append(effect.turns).append("回合。e").toString();
			break;
		case 25: 	//降低精神力
			s = new StringBuffer("b降低精神力").append(effect.rate * (level + 10 -1)/10).append("%,").append(effect.turns).append("回合。e").toString();
			break;
		case 26: 	//增加内力防御力
			s = new StringBuffer("b增加内力防御力").append(effect.rate * (level + 10 -1)/10).append("%,").append(effect.turns).append("回合。e").toString();
			break;
		case 27: 	//降低内力防御力
			s = new StringBuffer("b降低内力防御力").append(effect.rate * (level + 10 -1)/10).append("%,").append(effect.turns).append("回合。e").toString();
			break;
		}	
                // The letter n is appended after the switch for every type, so an unmatched code
                // returns just n rather than an empty string.
                s = new StringBuffer(s).append("n").toString();	
		return s;
	}
}
