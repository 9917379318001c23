package unnamed;

/**
 * One stat record of SpriteAgents, read as 18 shorts in field order.
 */
public class AgentStats
{
  short health, stat1, stat2, stat3, stat4, stat5, stat6, stat7, stat8;
  short stat9, stat10, stat11, stat12, stat13, stat14, stat15, stat16, stat17;
}
